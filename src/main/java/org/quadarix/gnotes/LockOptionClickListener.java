/*
 * Toggles fingerprint unlock from its preference. Turning it off takes effect at once; turning it
 * on needs confirmFingerprintEnable to return true.
 */
package org.quadarix.gnotes;

import android.preference.Preference;

import org.quadarix.gnotes.prefs.AppPreferences;

final class LockOptionClickListener implements Preference.OnPreferenceClickListener {
    @Override
    public final boolean onPreferenceClick(Preference preference) {
        if (AppPreferences.getInstance().isFingerPrintEnable()) {
            AppPreferences.getInstance().setFingerPrintEnable(false);
        } else if (GNotesPreferencesSubSecurity.confirmFingerprintEnable(owner)) {
            AppPreferences.getInstance().setFingerPrintEnable(true);
        }
        // The checkbox is set from the stored flag on every path, so a refused confirmation leaves
        // it unchecked.
        owner.fingerprintPref.setChecked(AppPreferences.getInstance().isFingerPrintEnable());
        return true;
    }

    LockOptionClickListener(GNotesPreferencesSubSecurity owner) {
        this.owner = owner;
    }

    final GNotesPreferencesSubSecurity owner;
}
