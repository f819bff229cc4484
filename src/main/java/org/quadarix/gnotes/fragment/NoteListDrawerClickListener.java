/*
 * Click handler that closes the add menu if it is open; otherwise, and only while the fragment is
 * resumed, it asks the presenter to open a note with id -1000.
 */
package org.quadarix.gnotes.fragment;

import android.view.View;

final class NoteListDrawerClickListener implements View.OnClickListener {
    final NoteListFragment fragment;

    NoteListDrawerClickListener(NoteListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View view) {
        if (fragment.addMenu.isOpened()) {
            fragment.addMenu.toggle(false);
        } else {
            if (fragment.resumed) {
                fragment.listPresenter.openNote(-1000L, null);
            }
        }
    }
}
