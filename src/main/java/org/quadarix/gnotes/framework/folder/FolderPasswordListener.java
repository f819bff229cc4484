/*
 * Receives the LockKindDialog outcome for a folder. Setting either a PIN or a pattern calls
 * moveToRecycleBin on the model and marks the folder unlocked in AppLock. Cancelling sets the
 * presenter's lockChecked flag and makes the view non-editable.
 */
package org.quadarix.gnotes.framework.folder;

import org.quadarix.gnotes.attachment.Folder2;
import org.quadarix.gnotes.dialog.LockKindListener;
import org.quadarix.gnotes.lock.AppLock;

final class FolderPasswordListener implements LockKindListener {
  final FolderEditPresenter presenter;
  final Folder2 folder;

  FolderPasswordListener(FolderEditPresenter presenter, Folder2 folder) {
    this.presenter = presenter;
    this.folder = folder;
  }

  @Override
  public final void onPinSet() {
    presenter.model.moveToRecycleBin();
    AppLock.getInstance().markNoteUnlocked(folder.rowId);
  }

  @Override
  public final void onPatternSet() {
    presenter.model.moveToRecycleBin();
    AppLock.getInstance().markNoteUnlocked(folder.rowId);
  }

  @Override
  public final void onCancel() {
    presenter.lockChecked = true;
    presenter.view.setEditable(false);
  }
}
