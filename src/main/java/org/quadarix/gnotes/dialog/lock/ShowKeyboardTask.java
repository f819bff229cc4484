package org.quadarix.gnotes.dialog.lock;

/**
 * Posted so the keyboard opens after the view is ready.
 */
final class ShowKeyboardTask implements Runnable {
  private final LockPatternDialog dialog;

  ShowKeyboardTask(LockPatternDialog dialog) {
    this.dialog = dialog;
  }

  @Override
  public void run() {
    dialog.inputHelper.show();
  }
}
