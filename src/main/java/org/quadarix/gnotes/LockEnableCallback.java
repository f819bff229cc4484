/*
 * Receives the lock kind picked in the LockKindDialog opened by LockClickListener. Both set
 * methods run the same steps and differ only in the lock type they store. Each checks the lock
 * preference, saves the type to the database, enables the lock in app preferences, and then lets
 * the screen react through onLockEnabled. Cancelling resets the lock preference instead.
 */
package org.quadarix.gnotes;

import org.quadarix.gnotes.analytics.GoogleAnalyticsHelper;
import org.quadarix.gnotes.attachment.UserSetting;
import org.quadarix.gnotes.dialog.LockKindListener;
import org.quadarix.gnotes.prefs.AppPreferences;

final class LockEnableCallback implements LockKindListener {
	LockEnableCallback(LockClickListener owner) {
		this.owner = owner;
	}

	@Override
	public final void onPinSet() {
		owner.owner.lockEnabledPref.setChecked(true);
		UserSetting userSetting = new UserSetting();
		// 3: passcode lock
		userSetting.lockType = 3;
		UserSetting.updateLockType(userSetting, GNotesApplication
				.getInstance().getDatabase());
		AppPreferences.getInstance().enableLock();
		GNotesPreferencesSubSecurity.onLockEnabled(owner.owner);
		GoogleAnalyticsHelper.sendEvent("settings", "security", "enable_lock");
	}

	@Override
	public final void onPatternSet() {
		owner.owner.lockEnabledPref.setChecked(true);
		UserSetting userSetting = new UserSetting();
		// 2: pattern lock
		userSetting.lockType = 2;
		UserSetting.updateLockType(userSetting, GNotesApplication
				.getInstance().getDatabase());
		AppPreferences.getInstance().enableLock();
		GNotesPreferencesSubSecurity.onLockEnabled(owner.owner);
		GoogleAnalyticsHelper.sendEvent("settings", "security", "enable_lock");
	}

	@Override
	public final void onCancel() {
		// Cancelling the kind picker stores no lock, so the preference is reset to match.
		GNotesPreferencesSubSecurity.resetLockPreference(owner.owner);
	}

	final LockClickListener owner;
}
