/*
 * Saves the chosen pattern, turns the pattern lock on, and reports onAccepted before dismissing.
 */
package org.quadarix.gnotes.dialog.lock;

final class SavePatternTask implements Runnable {
  private final LockPatternDialog dialog;

  SavePatternTask(LockPatternDialog dialog) {
    this.dialog = dialog;
  }

  @Override
  public final void run() {
    boolean lockPatternEnabled = true;

    // Read before saveLockPattern runs; if no pattern was ever chosen, the visible pattern is
    // turned on and tactile feedback off, and otherwise both keep their stored values.
    if (!this.dialog.lockUtils.isPatternEverChosen()) {
      lockPatternEnabled = false;
    }

    this.dialog.lockUtils.saveLockPattern(this.dialog.pattern);

    this.dialog.lockUtils.setLockPatternEnabled(true);
    if (!lockPatternEnabled) {
      this.dialog.lockUtils.setVisiblePatternEnabled(true);
      this.dialog.lockUtils.setTactileFeedbackEnabled(false);
    }

    if (this.dialog.callback != null) {
      this.dialog.callback.onAccepted();
    }
    this.dialog.dismiss();
  }
}
