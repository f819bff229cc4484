/*
 * Starts fingerprint authentication; onCreateDialog posts it 300 ms later and onPause cancels it.
 */
package org.quadarix.gnotes.dialog.lock;

final class PinRetryTask implements Runnable {
  private final PinDialogFragment dialog;

  PinRetryTask(PinDialogFragment dialog) {
    this.dialog = dialog;
  }

  @Override
  public final void run() {
    this.dialog.lockoutController.authenticate();
  }
}
