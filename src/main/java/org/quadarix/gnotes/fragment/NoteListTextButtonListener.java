/*
 * Add menu's text button: while resumed, it has the presenter open a text note with id -1000, and
 * the menu closes whether or not the fragment is resumed.
 */
package org.quadarix.gnotes.fragment;

import android.view.View;

import org.quadarix.gnotes.constants.Constants;

final class NoteListTextButtonListener implements View.OnClickListener {
  final NoteListFragment fragment;

  NoteListTextButtonListener(NoteListFragment fragment) {
    this.fragment = fragment;
  }

  @Override
  public final void onClick(View view) {
    if(fragment.resumed) {
      fragment.listPresenter.openNote(-1000L, Constants.Kind.TEXT);
    }

    fragment.addMenu.toggle(false);
  }
}
