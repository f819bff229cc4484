/*
 * Fingerprint results for the pattern dialog: a cancel or failure changes nothing, so the pattern
 * stays usable, and a success reports onAccepted and dismisses.
 */
package org.quadarix.gnotes.dialog.lock;

import org.quadarix.gnotes.dialog.fingerprint.FingerprintListener;

final class PatternDialogStateListener implements FingerprintListener {
  private final LockPatternDialog dialog;

  PatternDialogStateListener(LockPatternDialog dialog) {
    this.dialog = dialog;
  }

  @Override
  public final void onCancelled() {
    //do nothing
  }

  @Override
  public final void onFailed() {
    //do nothing
  }

  @Override
  public final void onAuthenticated() {
    // Dismissing sits inside this check, so with no callback a successful fingerprint leaves the
    // dialog open.
    if (this.dialog.callback != null) {
      this.dialog.callback.onAccepted();
      dialog.dismiss();
    }
  }
}
