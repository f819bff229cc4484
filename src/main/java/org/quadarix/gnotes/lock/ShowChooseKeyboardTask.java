package org.quadarix.gnotes.lock;

import android.content.Context;
import android.view.inputmethod.InputMethodManager;

/**
 * Opens the soft keyboard on the first digit of ChooseLockPassCode once the screen shows.
 */
final class ShowChooseKeyboardTask implements Runnable {
  private final ChooseLockPassCode activity;

  ShowChooseKeyboardTask(ChooseLockPassCode activity) {
    this.activity = activity;
  }

  @Override
  public void run() {
    InputMethodManager imm = (InputMethodManager) activity.getSystemService(
        Context.INPUT_METHOD_SERVICE);
    imm.showSoftInput(activity.firstDigit, InputMethodManager.SHOW_IMPLICIT);
  }
}
