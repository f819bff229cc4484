/*
 * Posted 250 ms after a checklist drag ends; clears the operations' items and then calls
 * refresh(false) on the detail view.
 */
package org.quadarix.gnotes.adapter.viewBinder.detail;

final class ChecklistItemRefreshRunnable implements Runnable {

  final ChecklistItemTouchCallback callback;

  ChecklistItemRefreshRunnable(ChecklistItemTouchCallback callback) {
    this.callback = callback;
  }

  @Override
  public void run() {
    callback.binder.moveListener.clearItems();
    callback.binder.detailView.refresh(false);
  }
}
