/*
 * Add menu's checklist button: while the fragment is resumed, it has the presenter open a
 * checklist note with id -1000, and the menu closes either way.
 */
package org.quadarix.gnotes.fragment;

import android.view.View;

import org.quadarix.gnotes.constants.Constants;

final class NoteListChecklistButtonListener implements View.OnClickListener {
  final NoteListFragment fragment;

  NoteListChecklistButtonListener(NoteListFragment fragment) {
    this.fragment = fragment;
  }

  @Override
  public final void onClick(View view) {
    if(fragment.resumed) {
      fragment.listPresenter.openNote(-1000L, Constants.Kind.CHECKLIST);
    }

    fragment.addMenu.toggle(false);
  }
}
