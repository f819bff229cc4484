/*
 * Counts down a pattern lockout in one-second ticks, showing the seconds left in the dialog's
 * header and returning to NeedToUnlock when the time runs out.
 */
package org.quadarix.gnotes.dialog.lock;

import android.os.CountDownTimer;

import org.quadarix.gnotes.R;

final class PatternLockoutTimer extends CountDownTimer {
  private final LockPatternDialog dialog;

  PatternLockoutTimer(LockPatternDialog dialog, long millisInFuture) {
    super(millisInFuture, 1000);
    this.dialog = dialog;
  }

  @Override
  public final void onTick(long millisUntilFinished) {
    this.dialog.headerText.setText(R.string.lockpattern_too_many_failed_confirmation_attempts_header);
    // Integer division truncates, so 29,500 ms left shows as 29 seconds.
    final int secondsRemaining = (int) (millisUntilFinished / 1000);
    this.dialog.headerText.setText(this.dialog.getString(R.string.lockpattern_too_many_failed_confirmation_attempts_footer, secondsRemaining));
  }

  @Override
  public final void onFinish() {
    this.dialog.onLockoutEnd();
    this.dialog.showStage(PatternStage.NeedToUnlock);
  }
}
