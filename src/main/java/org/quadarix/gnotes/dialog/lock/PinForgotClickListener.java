/*
 * Opens ResetLockDialog on the activity's fragment manager with a PinForgotCallback that can close
 * this PIN dialog.
 */
package org.quadarix.gnotes.dialog.lock;

import android.view.View;

final class PinForgotClickListener implements View.OnClickListener {
  /**
   * Package-private so PinForgotCallback can reach the dialog.
   */
  final PinDialogFragment dialog;

  PinForgotClickListener(PinDialogFragment dialog) {
    this.dialog = dialog;
  }

  @Override
  public final void onClick(View v) {
    ResetLockDialog.show(new PinForgotCallback(this), this.dialog.activity.getFragmentManager());
  }
}
