package org.quadarix.gnotes.framework.drawing;

import android.view.View;

import org.quadarix.widget.GNotesDialog;

/**
 * On confirmation, wipes the written text, hides the keyboard and marks the note modified, then
 * dismisses the dialog.
 */
final class GestureClearListener implements View.OnClickListener {

  final GestureDetailPresenter presenter;
  final GNotesDialog dialog;

  GestureClearListener(GestureDetailPresenter presenter, GNotesDialog dialog) {
    this.presenter = presenter;
    this.dialog = dialog;
  }

  @Override
  public
  final void onClick(View view) {
    presenter.view.updateColorButtons().setText("");
    presenter.view.hideKeyboard();
    // Marks a change so that leaving the screen treats the note as edited.
    presenter.modified = true;
    dialog.dismiss();
  }
}
