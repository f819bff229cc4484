package org.quadarix.gnotes.fragment;

import android.view.View;

/**
 * A long click opens the add menu and consumes the event.
 */
final class NoteListLongClickListener implements View.OnLongClickListener {
  final NoteListFragment fragment;

  NoteListLongClickListener(NoteListFragment fragment) {
    this.fragment = fragment;
  }

  @Override
  public final boolean onLongClick(View view) {
    fragment.addMenu.toggle(true);
    return true;
  }
}
