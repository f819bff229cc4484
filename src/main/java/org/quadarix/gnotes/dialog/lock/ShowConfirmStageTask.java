/*
 * Moves the dialog to NeedToConfirm when run, where PatternEventListener compares the next pattern
 * with the stored choice.
 */
package org.quadarix.gnotes.dialog.lock;

final class ShowConfirmStageTask implements Runnable {
  private final LockPatternDialog dialog;

  ShowConfirmStageTask(LockPatternDialog dialog) {
    this.dialog = dialog;
  }

  @Override
  public final void run() {
    this.dialog.showStage(PatternStage.NeedToConfirm);
  }
}
