/*
 * Handles a confirmed reset for the pattern dialog as a success: calls onAccepted if a callback is
 * set, then dismisses.
 */
package org.quadarix.gnotes.dialog.lock;

final class PatternForgotCallback implements ResetCallback {
  private final PatternForgotClickListener listener;

  PatternForgotCallback(PatternForgotClickListener listener) {
    this.listener = listener;
  }

  @Override
  public final void onConfirmed() {
    if (this.listener.dialog.callback != null) {
      this.listener.dialog.callback.onAccepted();
    }
    this.listener.dialog.dismiss();
  }
}
