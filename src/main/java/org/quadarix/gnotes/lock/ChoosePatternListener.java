package org.quadarix.gnotes.lock;

import java.util.ArrayList;
import java.util.List;

import org.quadarix.widget.LockPatternView;

/**
 * Records the first pattern of ChooseLockPattern and compares the second one with it.
 */
final class ChoosePatternListener implements LockPatternView.OnPatternListener {
  private final ChooseLockPattern activity;

  ChoosePatternListener(ChooseLockPattern activity) {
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
    if (activity.stage == LockStage.NeedToConfirm || activity.stage == LockStage.ConfirmWrong) {
      if (activity.chosenPattern == null) {
        throw new IllegalStateException("null chosen pattern in stage 'need to confirm");
      }
      if (activity.chosenPattern.equals(pattern)) {
        activity.updateStage(LockStage.ChoiceConfirmed);
      } else {
        activity.updateStage(LockStage.ConfirmWrong);
      }
    } else if (activity.stage == LockStage.Introduction || activity.stage == LockStage.ChoiceTooShort) {
      if (pattern.size() < 4) {
        activity.updateStage(LockStage.ChoiceTooShort);
      } else {
        activity.chosenPattern = new ArrayList<LockPatternView.Cell>(pattern);
        activity.updateStage(LockStage.FirstChoiceValid);
      }
    } else {
      throw new IllegalStateException("Unexpected stage " + activity.stage + " when "
          + "entering the pattern.");
    }
  }
}
