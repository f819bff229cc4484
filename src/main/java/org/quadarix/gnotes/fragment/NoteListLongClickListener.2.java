package org.quadarix.gnotes.fragment;

import org.quadarix.gnotes.adapter.a.NoteItem;

/**
 * Starts select mode from a long press, with the pressed note as the first selection.
 */
final class NoteListLongClickListener implements org.quadarix.gnotes.adapter.ValueCallback {
    final NoteListFragment fragment;

    NoteListLongClickListener(NoteListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onValue(Object value) {
        NoteItem item = (NoteItem) value;
        // Any current select mode is exited first, so the long-pressed item starts a fresh
        // selection.
        fragment.listener.exitSelectMode();
        fragment.collectionView.getAdapter().setInSelectMode(true);
        fragment.collectionView.getAdapter().addSelection(item.sid, item);
    }
}
