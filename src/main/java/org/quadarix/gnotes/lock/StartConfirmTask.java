package org.quadarix.gnotes.lock;

import org.quadarix.gnotes.R;

/**
 * The first entry of ChooseLockPassCode is complete: asks for it a second time.
 */
final class StartConfirmTask implements Runnable {
  private final ChooseLockPassCode activity;

  StartConfirmTask(ChooseLockPassCode activity) {
    this.activity = activity;
  }

  @Override
  public void run() {
    activity.isFirstEntry = false;
    activity.headerView.setText(R.string.passcode_second_input);
    activity.footerView.setText("");
    activity.resetDigits();
  }
}
