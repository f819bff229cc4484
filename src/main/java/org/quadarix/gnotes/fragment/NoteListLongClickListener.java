package org.quadarix.gnotes.fragment;

import android.view.View;

import org.quadarix.gnotes.adapter.note.NoteItem;

/**
 * A long click on the add button opens the add menu and consumes the event; a long press on a note
 * starts select mode, with the pressed note as the first selection.
 */
final class NoteListLongClickListener implements View.OnLongClickListener,
        org.quadarix.gnotes.adapter.ValueCallback {
  final NoteListFragment fragment;

  NoteListLongClickListener(NoteListFragment fragment) {
    this.fragment = fragment;
  }

  @Override
  public final boolean onLongClick(View view) {
    fragment.addMenu.toggle(true);
    return true;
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
