/*
 * Receives the result of the passcode unlock dialog that AppLockClickListener opens to turn app
 * lock off. Acceptance clears the app-lock flag and unchecks the preference through the listener's
 * owner. A reset only resyncs the checkbox with the stored flag.
 */
package org.quadarix.gnotes;

import org.quadarix.gnotes.analytics.GoogleAnalyticsHelper;
import org.quadarix.gnotes.dialog.lock.PatternCallback;
import org.quadarix.gnotes.prefs.AppPreferences;

final class AppLockPasscodeCallback implements PatternCallback {
	AppLockPasscodeCallback(AppLockClickListener owner) {
		this.owner = owner;
	}

	@Override
	public final void onAccepted() {
		AppPreferences.getInstance().setLockApplication(false);
		owner.owner.lockApplicationPref.setChecked(false);
		GoogleAnalyticsHelper.sendEvent("settings", "security", "disable_lock_app");
	}

	@Override
	public final void onReset() {
		owner.owner.lockApplicationPref.setChecked(AppPreferences.getInstance().isLockApplication());
	}

	@Override
	public final void onDismissed() {
	}

	final AppLockClickListener owner;
}
