package org.quadarix.gnotes.fragment;

import android.view.View;

/**
 * The empty list's login button: the list presenter starts sign-in.
 */
final class NoteListMenuClickListener implements View.OnClickListener {
  final NoteListFragment fragment;

  NoteListMenuClickListener(NoteListFragment fragment) {
    this.fragment = fragment;
  }

  @Override
  public final void onClick(View view) {
    fragment.listPresenter.signIn();
  }
}
