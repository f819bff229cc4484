/*
 * Wipes the drawn cells from the LockPatternDialog's pattern view when run, keeping no state
 * besides the dialog reference.
 */
package org.quadarix.gnotes.dialog.lock;

final class ClearPatternTask implements Runnable {
  private final LockPatternDialog dialog;

  ClearPatternTask(LockPatternDialog dialog) {
    this.dialog = dialog;
  }

  @Override
  public final void run() {
    this.dialog.patternView.clearPattern();
  }
}
