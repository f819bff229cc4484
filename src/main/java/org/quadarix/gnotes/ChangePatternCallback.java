/*
 * Receives the result of a pattern change started by ChangeLockClickListener. Acceptance rechecks
 * the lock preference, saves the lock type to the database and enables the lock in app
 * preferences. A reset restores the lock preference through the screen's helper.
 */
package org.quadarix.gnotes;

import org.quadarix.gnotes.analytics.GoogleAnalyticsHelper;
import org.quadarix.gnotes.attachment.UserSetting;
import org.quadarix.gnotes.dialog.lock.PatternCallback;
import org.quadarix.gnotes.prefs.AppPreferences;

final class ChangePatternCallback implements PatternCallback {
	ChangePatternCallback(ChangeLockClickListener owner) {
		this.owner = owner;
	}

	@Override
	public final void onAccepted() {
		owner.owner.lockEnabledPref.setChecked(true);
		UserSetting userSetting = new UserSetting();
		// 2 is the same lock type that LockEnableCallback stores when a pattern is set.
		userSetting.lockType = 2;
		UserSetting.updateLockType(userSetting, GNotesApplication
				.getInstance().getDatabase());
		AppPreferences.getInstance().enableLock();
		GoogleAnalyticsHelper.sendEvent("settings", "security", "change_lock");
	}

	@Override
	public final void onReset() {
		GNotesPreferencesSubSecurity.resetLockPreference(owner.owner);
	}

	@Override
	public final void onDismissed() {
	}

	final ChangeLockClickListener owner;
}
