/*
 * Finishes turning a folder lock off: a successful unlock clears the model's shared flag, and a
 * cancelled one makes the view editable again.
 */
package org.quadarix.gnotes.framework.folder;

import org.quadarix.gnotes.lock.UnlockListener;

final class FolderLockCallback implements UnlockListener {
  final FolderEditPresenter presenter;

  FolderLockCallback(FolderEditPresenter presenter) {
    this.presenter = presenter;
  }

  @Override
  public final void onUnlocked() {
    presenter.model.setSharedFlag(false);
  }

  @Override
  public final void onCancelled() {
    presenter.view.setEditable(true);
  }
}
