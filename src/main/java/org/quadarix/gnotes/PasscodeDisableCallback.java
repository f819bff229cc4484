/*
 * Receives the passcode UNLOCK result from LockClickListener. Acceptance disables the passcode
 * lock, clears the stored passcode and refreshes the lock summary. A reset restores the lock
 * preference.
 */
package org.quadarix.gnotes;

import org.quadarix.gnotes.analytics.GoogleAnalyticsHelper;
import org.quadarix.gnotes.dialog.lock.PatternCallback;
import org.quadarix.gnotes.prefs.AppPreferences;

final class PasscodeDisableCallback implements PatternCallback {
    PasscodeDisableCallback(LockClickListener owner) {
        this.owner = owner;
    }

    @Override
    public final void onAccepted() {
        owner.owner.lockPatternUtils.setLockPasscodeEnabled(false);
        // Both the enabled flag and the stored passcode are cleared before the summary is
        // refreshed, so the summary is built from the cleared state.
        AppPreferences.getInstance().clearLockPasscode();
        GNotesPreferencesSubSecurity.updateLockSummary(owner.owner);
        GoogleAnalyticsHelper.sendEvent("settings", "security", "disable_lock");
    }

    @Override
    public final void onReset() {
        GNotesPreferencesSubSecurity.resetLockPreference(owner.owner);
    }

    @Override
    public final void onDismissed() {
    }

    final LockClickListener owner;
}
