/*
 * Handles note taps. In select mode it toggles the note's selection by sid. Otherwise it opens the
 * note by its reminderId, but only while the fragment is resumed.
 */
package org.quadarix.gnotes.fragment;

import android.view.View;

import org.quadarix.gnotes.adapter.ItemClickListener;
import org.quadarix.gnotes.adapter.note.NoteItem;
import org.quadarix.widget.noteList.IMultiSelectable;

final class NoteListItemClickListener implements ItemClickListener {
    final NoteListFragment fragment;

    NoteListItemClickListener(NoteListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onItemClick(View view, Object tag, int position) {
        // The row tag must be a NoteItem; any other type throws ClassCastException.
        final NoteItem item = (NoteItem) tag;
        final IMultiSelectable mSelectable = fragment.collectionView.getAdapter();
        // fragment.listener is not null-checked here, unlike in the undo callback, so it must be
        // set before taps arrive.
        if (fragment.listener.isSelectMode()) {
            if (mSelectable.isSelected(item.sid)) {
                mSelectable.removeSelection(item.sid);
            } else {
                mSelectable.addSelection(item.sid, item);
            }
        } else {
            if (fragment.resumed) {
                fragment.listPresenter.openNote(item.reminderId, null);
            }
        }
    }
}
