/*
 * Blocks pull-to-refresh while the note list is in select mode: allowed returns false then and
 * true otherwise.
 */
package org.quadarix.gnotes.fragment;

import org.quadarix.widget.GNotesSwipeRefreshLayout;

final class NoteListSwipeDisableListener implements GNotesSwipeRefreshLayout.OnSwipeDisableListener {
  final NoteListFragment fragment;

  NoteListSwipeDisableListener(NoteListFragment fragment) {
    this.fragment = fragment;
  }

  @Override public final boolean allowed() {
    return !fragment.collectionView.getAdapter().isInSelectMode();
  }
}
