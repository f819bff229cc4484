/*
 * Passes the detail toolbar's navigation click on to the bar's listener.
 */
package org.quadarix.gnotes.actionbar;

import android.view.View;

final class NoteDetailNavListener implements View.OnClickListener {
    final NoteDetailBar owner;
    NoteDetailNavListener(NoteDetailBar owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        this.owner.listener.onNavigationClick();
    }
}
