/*
 * Drives the 4-digit passcode flows for unlock, setup and change. setMode picks the starting
 * state, and the view calls onSubmit on input, which reads the host's passcode and acts on the
 * current state. Entries shorter or longer than 4 are ignored. Checks and intermediate steps are
 * posted as runnables 50 ms later. Each runnable calls setState, which records the new state and
 * shows it on the host. firstEntry is shared with the mismatch runnables, which clear it.
 */
package org.quadarix.gnotes.dialog.lock;

import android.os.Handler;
import android.text.TextUtils;

import org.quadarix.gnotes.prefs.AppPreferences;
import org.quadarix.widget.LockPatternUtils;

public final class PasscodePresenter {
  /**
   * Holds the first of the two new passcodes in setup or change, read again on each submit in the
   * input states.
   */
  String firstEntry;
  private PasscodeHost host;
  private Handler handler = new Handler();
  private PasscodeState state = PasscodeState.unlock_input;
  private LockPatternUtils lockUtils;

  public PasscodePresenter(PasscodeHost host) {
    this.host = host;
    this.lockUtils = new LockPatternUtils(host.getHostActivity());
  }

  public final void setMode(PinActionType type) {
    switch (type) {
      case UNLOCK:
        setState(PasscodeState.unlock_input);
        break;
      case SETUP:
        setState(PasscodeState.set_input);
        break;
      case CHANGE:
        setState(PasscodeState.change_unlock);
        break;
      default:
        break;
    }
  }

  /**
   * The stored state chooses what the next onSubmit does, so it must change here and not only on
   * the host.
   */
  void setState(PasscodeState newState) {
    state = newState;
    host.setState(newState);
  }

  public final void onSubmit() {
    // States with no case, such as the success states, ignore submits.
    switch (state) {
      case unlock_input:
      case unlock_failed: {
        String password = host.getPasscode();
        if (!TextUtils.isEmpty(password)) {
          if (password.length() == 4) {
            // The check is posted 50 ms later and not run inline.
            handler.postDelayed(new UnlockCheckRunnable(this, password), 50);
          }
        }
      }
      break;
      case set_input:
      case set_not_match: {
        firstEntry = host.getPasscode();
        // Unlike the unlock branches this does not check for empty, so host.getPasscode must not
        // return null here.
        if (firstEntry.length() == 4) {
          handler.postDelayed(new SetConfirmRunnable(this), 50);
        }
      }
      break;
      case set_confirm: {
        String password = host.getPasscode();
        if (!TextUtils.isEmpty(firstEntry) && !TextUtils.isEmpty(password)) {
          if (password.length() == 4) {
            // Both entries match, so the passcode is saved and the lock turned on at once, with no
            // delay.
            if (TextUtils.equals(firstEntry, password)) {
              AppPreferences.getInstance().setLockPasscode(firstEntry);
              lockUtils.setLockPasscodeEnabled(true);
              setState(PasscodeState.set_success);
            } else {
              // On a mismatch, SetMismatchRunnable clears firstEntry and returns to set_not_match,
              // so the user types the first passcode again.
              handler.postDelayed(new SetMismatchRunnable(this), 50);
            }
          }
        }
      }
      break;
      case change_unlock:
      case change_unlock_failed: {
        String password = host.getPasscode();
        if (!TextUtils.isEmpty(password)) {
          if (password.length() == 4) {
            handler.postDelayed(new ChangeUnlockCheckRunnable(this, password), 50);
          }
        }
      }
      break;
      case change_input:
      case change_not_match: {
        firstEntry = host.getPasscode();
        // This branch reads host.getPasscode the same way set_input does, so it has the same
        // non-null rule.
        if (firstEntry.length() == 4) {
          handler.postDelayed(new ConfirmChangeRunnable(this), 50);
        }
      }
      break;
      case change_confirm: {
        String password = host.getPasscode();
        if (!TextUtils.isEmpty(firstEntry) && !TextUtils.isEmpty(password)) {
          if (password.length() == 4) {
            if (TextUtils.equals(firstEntry, password)) {
              AppPreferences.getInstance().setLockPasscode(firstEntry);
              lockUtils.setLockPasscodeEnabled(true);
              setState(PasscodeState.change_success);
            } else {
              handler.postDelayed(new ClearMismatchRunnable(this), 50);
            }
          }
        }
      }
      break;
    }
  }
}
