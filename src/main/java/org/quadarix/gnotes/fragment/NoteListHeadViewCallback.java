/*
 * Removes the note list's header by putting an EmptyHeadView in its place, then redraws the whole
 * adapter.
 */
package org.quadarix.gnotes.fragment;

import org.quadarix.widget.noteList.headView.EmptyHeadView;
import org.quadarix.widget.noteList.headView.HeadViewManager;

final class NoteListHeadViewCallback implements HeadViewManager.Callback {
  final NoteListFragment fragment;

  NoteListHeadViewCallback(NoteListFragment fragment) {
    this.fragment = fragment;
  }

  @Override public final void removeHeadView() {
    fragment.collectionView.setHeadView(new EmptyHeadView());
    fragment.collectionView.getAdapter().notifyDataSetChanged();
  }
}
