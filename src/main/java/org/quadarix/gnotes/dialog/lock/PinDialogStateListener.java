/*
 * Fingerprint results for the PIN dialog: a cancel opens the keyboard on the first digit, a
 * failure changes nothing, and a success reports onAccepted and dismisses.
 */
package org.quadarix.gnotes.dialog.lock;

import org.quadarix.gnotes.dialog.fingerprint.FingerprintListener;
import org.quadarix.gnotes.util.ViewUtils;

final class PinDialogStateListener implements FingerprintListener {
  private final PinDialogFragment dialog;

  PinDialogStateListener(PinDialogFragment dialog) {
    this.dialog = dialog;
  }

  @Override
  public final void onCancelled() {
    ViewUtils.showKeyboardDelayed(this.dialog.pinField0.getEditText(), 100);
  }

  @Override
  public final void onFailed() {
    //do nothing
  }

  @Override
  public final void onAuthenticated() {
    // Dismissing sits inside this check, so with no callback the dialog stays open after a match.
    if (this.dialog.callback != null) {
      this.dialog.callback.onAccepted();
      dialog.dismiss();
    }
  }
}
