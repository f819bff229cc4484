package org.quadarix.gnotes.lock;

import org.quadarix.gnotes.R;

/**
 * The two entries of ChooseLockPassCode differ: starts over with the first entry.
 */
final class PasscodeMismatchTask implements Runnable {
  private final ChooseLockPassCode activity;

  PasscodeMismatchTask(ChooseLockPassCode activity) {
    this.activity = activity;
  }

  @Override
  public void run() {
    activity.isFirstEntry = true;
    activity.firstPasscode = "";
    activity.headerView.setText(R.string.passcode_first_input);
    activity.footerView.setText(R.string.passcode_twice_different);
    activity.resetDigits();
  }
}
