/*
 * Implemented by the PIN view for the presenter: it shows each state, supplies the typed passcode,
 * and gives the activity used for lock settings.
 */
package org.quadarix.gnotes.dialog.lock;

import android.app.Activity;

public interface PasscodeHost {
  void setState(PasscodeState state);

  String getPasscode();

  Activity getHostActivity();
}
