/*
 * Checks the old passcode during the change flow. The typed entry is passed through
 * StringUtils.encode and compared with the stored lock passcode. A match moves the presenter on to
 * entering the new passcode, and anything else moves it to change_unlock_failed, where the next
 * submit checks again.
 */
package org.quadarix.gnotes.dialog.lock;

import android.text.TextUtils;

import org.quadarix.gnotes.util.StringUtils;
import org.quadarix.gnotes.prefs.AppPreferences;

final class ChangeUnlockCheckRunnable implements Runnable {
  final PasscodePresenter presenter;
  final String password;

  ChangeUnlockCheckRunnable(PasscodePresenter presenter, String password) {
    this.presenter = presenter;
    this.password = password;
  }

  @Override
  public final void run() {
    synchronized (this) {
      // TextUtils.equals treats two nulls as equal, and a null on only one side as a mismatch.
      if (TextUtils.equals(StringUtils.encode(password), AppPreferences.getInstance()
          .getLockPasscode())) {
        presenter.setState(PasscodeState.change_input);
      } else {
        presenter.setState(PasscodeState.change_unlock_failed);
      }
    }
  }
}
