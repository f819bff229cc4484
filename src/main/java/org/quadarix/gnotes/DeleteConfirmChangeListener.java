/*
 * Saves the new value of the delete-confirmation checkbox to app preferences and logs whether it
 * was turned on or off.
 */
package org.quadarix.gnotes;

import android.preference.Preference;

import org.quadarix.gnotes.analytics.GoogleAnalyticsHelper;
import org.quadarix.gnotes.prefs.AppPreferences;

final class DeleteConfirmChangeListener implements
		Preference.OnPreferenceChangeListener {
	DeleteConfirmChangeListener(
			GNotesPreferencesSubMore owner) {
		this.owner = owner;
	}

	@Override
	public final boolean onPreferenceChange(Preference preference,
			Object objValue) {
		// A null value is neither saved nor logged, yet the method still returns true, so the
		// preference accepts the change either way.
		if (objValue != null) {
			AppPreferences.getInstance().setDeleteWarning(
					((Boolean) objValue).booleanValue());
			GoogleAnalyticsHelper.sendEvent("settings", "other",
					((Boolean) objValue).booleanValue() ? "enable_delete_confirm"
							: "disable_delete_confirm");
		}
		return true;
	}

	final GNotesPreferencesSubMore owner;
}
