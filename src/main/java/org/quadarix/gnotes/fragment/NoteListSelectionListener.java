/*
 * Forwards each multi-select change from the note list adapter to the host's selectItem, passing
 * the selection value unchanged.
 */
package org.quadarix.gnotes.fragment;

final class NoteListSelectionListener implements org.quadarix.widget.noteList.IMultiSelectable.Callback {
    final NoteListFragment fragment;

    NoteListSelectionListener(NoteListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onSelectionChanged(int selection) {
        fragment.listener.selectItem(selection);
    }
}
