package org.quadarix.gnotes.lock;

/**
 * Clears a wrong or too short pattern of ChooseLockPattern after its delay.
 */
final class ClearPatternTask implements Runnable {
  private final ChooseLockPattern activity;

  ClearPatternTask(ChooseLockPattern activity) {
    this.activity = activity;
  }

  @Override
  public void run() {
    activity.lockPatternView.clearPattern();
  }
}
