package org.quadarix.gnotes.fragment;

import android.view.View;

/**
 * Forwards menu clicks to the list presenter.
 */
final class NoteListMenuClickListener implements View.OnClickListener {
  final NoteListFragment fragment;

  NoteListMenuClickListener(NoteListFragment fragment) {
    this.fragment = fragment;
  }

  @Override
  public final void onClick(View view) {
    fragment.listPresenter.handleMenuClick();
  }
}
