/*
 * Turns each finished pattern from the LockPatternView into the dialog's next stage, and the
 * current stage picks one of three flows: checking the existing pattern, choosing a new one, or
 * confirming that choice. Results leave through showStage, the callback, scheduleClear or
 * startLockout, and the choice is kept in the dialog's pattern field for the confirm stages.
 */
package org.quadarix.gnotes.dialog.lock;

import java.util.ArrayList;
import java.util.List;

import org.quadarix.widget.LockPatternView;

final class PatternEventListener implements LockPatternView.OnPatternListener {
  private final LockPatternDialog dialog;

  PatternEventListener(LockPatternDialog dialog) {
    this.dialog = dialog;
  }

  @Override
  public final void onPatternStart() {
    // Cancels a pending clearRunnable on the view so a delayed clear cannot erase the pattern now
    // being drawn.
    this.dialog.patternView.removeCallbacks(this.dialog.clearRunnable);
  }

  @Override
  public final void onPatternCleared() {
    this.dialog.patternView.removeCallbacks(this.dialog.clearRunnable);
  }

  @Override
  public final void onPatternDetected(List<LockPatternView.Cell> pattern) {
    switch (this.dialog.stage) {
      case LockedOut:
      case NeedToUnlockWrong:
      case NeedToUnlock:
        // LockedOut is checked like the unlock stages. On a match, UNLOCK ends the dialog, while
        // SETUP and CHANGE move to ResetIntro to draw a new pattern.
        if (this.dialog.lockUtils.checkPattern(pattern)) {
          if (this.dialog.actionType == PatternActionType.UNLOCK) {
            if (this.dialog.callback != null) {
              this.dialog.callback.onAccepted();
              this.dialog.dismiss();
            }
          } else {
            this.dialog.showStage(PatternStage.ResetIntro);
          }
        } else {
          // Only patterns of at least 3 cells count as failed attempts; 5 of them lock out
          if (pattern.size() >= 3) {
            if (++this.dialog.failedAttempts >= 5) {
              // The fifth counted failure starts the lockout from the deadline lockUtils returns,
              // and the break skips the wrong-pattern stage and its clear.
              long deadline = this.dialog.lockUtils.setLockoutAttemptDeadline();
              this.dialog.startLockout(deadline);
              break;
            }
          }
          this.dialog.showStage(PatternStage.NeedToUnlockWrong);
          this.dialog.scheduleClear();
        }
        break;
      case Introduction:
      case ResetIntro:
      case RedrawPattern:
      case ChoiceTooShort:
        // New patterns need at least 4 cells: 3 cells shows ChoiceTooShort and stores nothing,
        // while 4 cells are kept as a new list, apart from the list passed in.
        if (pattern.size() < 4) {
          this.dialog.showStage(PatternStage.ChoiceTooShort);
        } else {
          this.dialog.pattern = new ArrayList<LockPatternView.Cell>(pattern);
          this.dialog.showStage(PatternStage.FirstChoiceValid);
        }
        break;
      case NeedToConfirm:
      case ConfirmWrong:
        if (this.dialog.pattern == null) {
          throw new IllegalStateException("null chosen pattern in stage 'need to confirm");
        }

        // List equality compares cells in order, so the same cells drawn in another order give
        // ConfirmWrong.
        if (this.dialog.pattern.equals(pattern)) {
          this.dialog.showStage(PatternStage.ChoiceConfirmed);
        } else {
          this.dialog.showStage(PatternStage.ConfirmWrong);
        }
        break;
    }
  }
}
