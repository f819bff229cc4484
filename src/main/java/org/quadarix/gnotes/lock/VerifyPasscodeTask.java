package org.quadarix.gnotes.lock;

/**
 * Checks the four digits entered on ConfirmLockPassCode, posted so the last digit shows first.
 */
final class VerifyPasscodeTask implements Runnable {
  private final ConfirmLockPassCode activity;
  private final String passcode;

  VerifyPasscodeTask(ConfirmLockPassCode activity, String passcode) {
    this.activity = activity;
    this.passcode = passcode;
  }

  @Override
  public void run() {
    activity.verifyPasscode(passcode);
  }
}
