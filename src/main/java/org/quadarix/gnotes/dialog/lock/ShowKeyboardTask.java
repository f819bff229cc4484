package org.quadarix.gnotes.dialog.lock;

/**
 * Posted so the fingerprint prompt opens once the pattern dialog shows.
 */
final class ShowKeyboardTask implements Runnable {
  private final LockPatternDialog dialog;

  ShowKeyboardTask(LockPatternDialog dialog) {
    this.dialog = dialog;
  }

  @Override
  public void run() {
    dialog.fingerprintHelper.authenticate();
  }
}
