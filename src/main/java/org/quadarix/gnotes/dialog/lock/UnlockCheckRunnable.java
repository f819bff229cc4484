/*
 * Checks an unlock attempt. The typed passcode is passed through StringUtils.encode and compared
 * with the stored lock passcode. A match sets unlock_success and anything else sets unlock_failed.
 * In the failed state the presenter still takes submits, so the user can try again.
 */
package org.quadarix.gnotes.dialog.lock;

import android.text.TextUtils;

import org.quadarix.gnotes.util.StringUtils;
import org.quadarix.gnotes.prefs.AppPreferences;

final class UnlockCheckRunnable implements Runnable {
  final PasscodePresenter presenter;
  final String password;

  UnlockCheckRunnable(PasscodePresenter presenter, String password) {
    this.presenter = presenter;
    this.password = password;
  }

  @Override
  public final void run() {
    synchronized (this) {
      // TextUtils.equals is false when only one side is null.
      if (TextUtils.equals(StringUtils.encode(password), AppPreferences.getInstance()
          .getLockPasscode())) {
        presenter.setState(PasscodeState.unlock_success);
      } else {
        presenter.setState(PasscodeState.unlock_failed);
      }
    }
  }
}
