/*
 * Receives the pattern UNLOCK result from LockClickListener. Acceptance disables the pattern lock,
 * saves a null pattern and refreshes the lock summary. A reset restores the lock preference.
 */
package org.quadarix.gnotes;

import org.quadarix.gnotes.analytics.GoogleAnalyticsHelper;
import org.quadarix.gnotes.dialog.lock.PatternCallback;

final class LockPatternDisableCallback implements
		PatternCallback {
	LockPatternDisableCallback(LockClickListener owner) {
		this.owner = owner;
	}

	@Override
	public final void onAccepted() {
		owner.owner.lockPatternUtils.setLockPatternEnabled(false);
		owner.owner.lockPatternUtils.saveLockPattern(null);
		GNotesPreferencesSubSecurity.updateLockSummary(owner.owner);
		GoogleAnalyticsHelper.sendEvent("settings", "security", "disable_lock");
	}

	@Override
	public final void onReset() {
		GNotesPreferencesSubSecurity.resetLockPreference(this.owner.owner);
	}

	@Override
	public final void onDismissed() {
	}

	final LockClickListener owner;
}
