package org.quadarix.gnotes.lock;

import android.app.Activity;

import java.util.List;

import org.quadarix.widget.LockPatternView;

/**
 * Checks the pattern drawn on ConfirmLockPattern: the right one closes the screen with OK; five
 * wrong ones of at least three dots start a lockout.
 */
final class PatternListener implements LockPatternView.OnPatternListener {
  private final ConfirmLockPattern activity;

  PatternListener(ConfirmLockPattern activity) {
    this.activity = activity;
  }

  @Override
  public void onPatternStart() {
    activity.lockPatternView.removeCallbacks(activity.clearPatternTask);
  }

  @Override
  public void onPatternCleared() {
    activity.lockPatternView.removeCallbacks(activity.clearPatternTask);
  }

  @Override
  public void onPatternDetected(List<LockPatternView.Cell> pattern) {
    if (activity.lockHelper.checkPattern(pattern)) {
      activity.setResult(Activity.RESULT_OK);
      activity.finish();
    } else {
      if (pattern.size() >= 3 && ++activity.numWrongAttempts >= 5) {
        activity.startLockout(activity.lockHelper.setLockoutAttemptDeadline());
      } else {
        activity.updateForState(LockState.NeedToUnlockWrong);
        activity.postClearPatternRunnable();
      }
    }
  }
}
