/*
 * Forwards toolbar menu clicks to the note list listener.
 */
package org.quadarix.gnotes.actionbar;

import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

final class NoteListMenuListener implements Toolbar.OnMenuItemClickListener {
    final NoteListBar owner;
    NoteListMenuListener(NoteListBar owner) {
        this.owner = owner;
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        if (this.owner.listener != null) {
            return this.owner.listener.onMenuItemSelected(item);
        }
        
        // With no listener set, the click reports false and is not consumed.
        return false;
    }
}
