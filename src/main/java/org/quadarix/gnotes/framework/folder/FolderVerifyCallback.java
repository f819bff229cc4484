/*
 * Continues deleteFolder after a locked folder is unlocked, repeating its count check: a non-empty
 * folder gets the confirmation dialog, while an empty one is marked dirty, saved and refreshed. A
 * cancelled unlock does nothing.
 */
package org.quadarix.gnotes.framework.folder;

import org.quadarix.gnotes.attachment.Folder2;
import org.quadarix.gnotes.lock.UnlockListener;

final class FolderVerifyCallback implements UnlockListener {
  final FolderEditPresenter presenter;
  final Folder2 folder;

  FolderVerifyCallback(FolderEditPresenter presenter, Folder2 folder) {
    this.presenter = presenter;
    this.folder = folder;
  }

  @Override
  public final void onUnlocked() {
    if (folder.count > 0) {
      presenter.showDeleteConfirm();
    } else {
      presenter.model.markDirty();
      presenter.saveFolder();
      presenter.view.refresh();
    }
  }

  @Override
  public final void onCancelled() {
  }
}
