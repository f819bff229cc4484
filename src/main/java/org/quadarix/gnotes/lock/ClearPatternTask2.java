package org.quadarix.gnotes.lock;

/**
 * Clears a wrong pattern of ConfirmLockPattern after its delay.
 */
final class ClearPatternTask2 implements Runnable {
  private final ConfirmLockPattern activity;

  ClearPatternTask2(ConfirmLockPattern activity) {
    this.activity = activity;
  }

  @Override
  public void run() {
    activity.lockPatternView.clearPattern();
  }
}
