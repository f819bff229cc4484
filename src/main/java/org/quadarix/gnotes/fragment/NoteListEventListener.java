/*
 * Undo bar callback for the note list: an undo reloads the list, and a dismissal tells the host
 * listener, if one is set, that the data changed.
 */
package org.quadarix.gnotes.fragment;

import org.quadarix.gnotes.undo.UndoListener;

final class NoteListEventListener implements UndoListener {
    final NoteListFragment fragment;

    NoteListEventListener(NoteListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onUndo() {
        fragment.reload();
    }

    @Override
    public final void onDismiss() {
        if (fragment.listener != null) {
            fragment.listener.onDataChanged();
        }
    }
}
