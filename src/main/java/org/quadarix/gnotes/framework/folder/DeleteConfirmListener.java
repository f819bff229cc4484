/*
 * Handles the positive button of the folder delete confirmation: it dismisses the dialog, calls
 * markDirty on the presenter's model, then refreshes the presenter's view.
 */
package org.quadarix.gnotes.framework.folder;

import android.view.View;

import org.quadarix.widget.GNotesDialog;

final class DeleteConfirmListener implements View.OnClickListener {
  final FolderEditPresenter presenter;
  final GNotesDialog dialog;

  DeleteConfirmListener(FolderEditPresenter presenter, GNotesDialog dialog) {
    this.presenter = presenter;
    this.dialog = dialog;
  }

  @Override
  public final void onClick(View v) {
    dialog.dismiss();
    presenter.model.markDirty();
    presenter.view.refresh();
  }
}
