/*
 * Opens ResetLockDialog from the forgot control, giving it a PatternForgotCallback that closes
 * this dialog once the reset is confirmed.
 */
package org.quadarix.gnotes.dialog.lock;

import android.view.View;

final class PatternForgotClickListener implements View.OnClickListener {
  /**
   * Package-private so PatternForgotCallback can reach the dialog.
   */
  final LockPatternDialog dialog;

  PatternForgotClickListener(LockPatternDialog dialog) {
    this.dialog = dialog;
  }

  @Override
  public final void onClick(View v) {
    ResetLockDialog.show(new PatternForgotCallback(this), this.dialog.activity.getFragmentManager());
  }
}
