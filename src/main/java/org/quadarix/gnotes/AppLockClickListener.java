/*
 * Handles a click on the app-lock preference of the security settings screen. When app lock is on,
 * it asks the user to unlock with whichever lock is set, and passes the result to a pattern or
 * passcode callback that turns app lock off. When app lock is off, it checks the APP_LOCK feature
 * first and then switches app lock on directly.
 */
package org.quadarix.gnotes;

import android.preference.Preference;

import org.quadarix.gnotes.analytics.GoogleAnalyticsHelper;
import org.quadarix.gnotes.dialog.lock.LockPatternDialog;
import org.quadarix.gnotes.dialog.lock.PatternActionType;
import org.quadarix.gnotes.dialog.lock.PinActionType;
import org.quadarix.gnotes.dialog.lock.PinDialogFragment;
import org.quadarix.gnotes.password.ProDialogManager;
import org.quadarix.gnotes.password.ProFeature;
import org.quadarix.gnotes.prefs.AppPreferences;

final class AppLockClickListener implements Preference.OnPreferenceClickListener {
    final GNotesPreferencesSubSecurity owner;

    AppLockClickListener(GNotesPreferencesSubSecurity owner) {
        this.owner = owner;
    }

    @Override
    public final boolean onPreferenceClick(Preference preference) {
        // Turning app lock off requires proving the current lock. If neither a pattern nor a
        // passcode is enabled, no dialog opens and nothing changes.
        if (AppPreferences.getInstance().isLockApplication()) {
            if (owner.lockPatternUtils.isLockPatternEnabled()) {
                LockPatternDialog.show(PatternActionType.UNLOCK, new AppLockPatternCallback(this), owner.getFragmentManager());
            } else if (owner.lockPatternUtils.isLockPasscodeEnabled()) {
                PinDialogFragment.showDialog(PinActionType.UNLOCK, new AppLockPasscodeCallback(this), owner.getFragmentManager());
            }
        } else if (!ProDialogManager.getInstance().requireFeature(owner, ProFeature.APP_LOCK)) {
            // The feature check refused, so the checkbox is resynced from the stored flag, which
            // is still off.
            owner.lockApplicationPref.setChecked(AppPreferences.getInstance().isLockApplication());
        } else {
            // The lock time is stored together with the flag. The checkbox is set afterwards so it
            // shows the saved state.
            AppPreferences.getInstance().setLockApplication(true);
            AppPreferences.getInstance().setLockedAt(System.currentTimeMillis());
            owner.lockApplicationPref.setChecked(true);
            GoogleAnalyticsHelper.sendEvent("settings", "security", "enable_lock_app");
        }
        return true;
    }
}
