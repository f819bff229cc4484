package org.quadarix.gnotes.lock;

import android.app.Activity;
import android.view.View;

import org.quadarix.gnotes.dialog.lock.ResetCallback;
import org.quadarix.gnotes.dialog.lock.ResetLockDialog;

/**
 * The "forgot" link of ConfirmLockPassCode: resetting the lock with the account's password leaves
 * nothing to confirm, so the screen closes with OK.
 */
final class ForgotPasscodeListener implements View.OnClickListener, ResetCallback {
  private final ConfirmLockPassCode activity;

  ForgotPasscodeListener(ConfirmLockPassCode activity) {
    this.activity = activity;
  }

  @Override
  public void onClick(View v) {
    ResetLockDialog.show(this, activity.getFragmentManager());
  }

  @Override
  public void onConfirmed() {
    activity.setResult(Activity.RESULT_OK);
    activity.finish();
  }
}
