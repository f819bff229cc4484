/*
 * Passes toolbar menu clicks straight to the detail bar's listener and returns its answer as
 * whether the click was consumed.
 */
package org.quadarix.gnotes.actionbar;

import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

final class NoteDetailMenuListener implements Toolbar.OnMenuItemClickListener {
    final NoteDetailBar owner;
    NoteDetailMenuListener(NoteDetailBar owner) {
        this.owner = owner;
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        return this.owner.listener.onMenuItemSelected(item);
    }
}
