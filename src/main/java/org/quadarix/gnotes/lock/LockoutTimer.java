package org.quadarix.gnotes.lock;

import android.os.CountDownTimer;

import org.quadarix.gnotes.R;

/**
 * Counts down the lockout of ConfirmLockPattern each second, then lets the user draw again.
 */
final class LockoutTimer extends CountDownTimer {
  private final ConfirmLockPattern activity;

  LockoutTimer(ConfirmLockPattern activity, long millisInFuture) {
    super(millisInFuture, 1000);
    this.activity = activity;
  }

  @Override
  public void onTick(long millisUntilFinished) {
    activity.headerText.setText(R.string.lockpattern_too_many_failed_confirmation_attempts_header);
    int secondsRemaining = (int) (millisUntilFinished / 1000);
    activity.footerText.setText(activity.getString(
        R.string.lockpattern_too_many_failed_confirmation_attempts_footer, secondsRemaining));
  }

  @Override
  public void onFinish() {
    activity.numWrongAttempts = 0;
    activity.updateForState(LockState.NeedToUnlock);
  }
}
