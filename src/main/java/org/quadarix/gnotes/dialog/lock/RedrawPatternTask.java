/*
 * Clears the drawn cells before showing RedrawPattern, so the new stage starts on an empty pattern
 * view.
 */
package org.quadarix.gnotes.dialog.lock;

final class RedrawPatternTask implements Runnable {
  private final LockPatternDialog dialog;

  RedrawPatternTask(LockPatternDialog dialog) {
    this.dialog = dialog;
  }

  @Override
  public final void run() {
    this.dialog.patternView.clearPattern();
    this.dialog.showStage(PatternStage.RedrawPattern);
  }
}
