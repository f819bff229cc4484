/*
 * Confirmation button handler that calls clear on the graffiti view returned by updateColorButtons
 * and then dismisses its dialog.
 */
package org.quadarix.gnotes.framework.drawing;

import android.view.View;

import org.quadarix.widget.GNotesDialog;

final class GraffitiClearListener implements View.OnClickListener {

  final GraffitiPresenter presenter;
  final GNotesDialog dialog;

  GraffitiClearListener(GraffitiPresenter presenter, GNotesDialog dialog) {
    this.presenter = presenter;
    this.dialog = dialog;
  }

  @Override
  public
  final void onClick(View view) {
    presenter.view.updateColorButtons().clear();
    dialog.dismiss();
  }
}
