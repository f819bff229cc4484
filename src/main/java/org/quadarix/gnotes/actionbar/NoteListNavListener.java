/*
 * Forwards the note list toolbar's navigation click to the listener and does nothing while none is
 * set.
 */
package org.quadarix.gnotes.actionbar;

import android.view.View;

final class NoteListNavListener implements View.OnClickListener {
    final NoteListBar owner;
    NoteListNavListener(NoteListBar owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        if (this.owner.listener != null) {
            this.owner.listener.onNavigationClick();
        }
    }
}
