/*
 * Toggles the manual-sync setting and its checkbox on each click.
 */
package org.quadarix.gnotes;

import android.preference.CheckBoxPreference;
import android.preference.Preference;

import org.quadarix.gnotes.analytics.GoogleAnalyticsHelper;
import org.quadarix.gnotes.preference.PreferenceStore;

final class ManualSyncClickListener implements Preference.OnPreferenceClickListener {
	ManualSyncClickListener(GNotesPreferencesSubSync owner, CheckBoxPreference checkbox) {
		this.owner = owner;
		this.checkbox = checkbox;
	}

	@Override
	public final boolean onPreferenceClick(Preference preference) {
		// The new value is the inverse of the stored flag, not of the checkbox, and the checkbox
		// is then forced to match. For example, a stored false gives true, which is saved, checked
		// and logged as enable_manual.
		boolean flag = !PreferenceStore.getInstance().isSyncManually();
		PreferenceStore.getInstance().setSyncManually(flag);
		checkbox.setChecked(flag);
		GoogleAnalyticsHelper.sendEvent("settings", "sync_option", flag ? "enable_manual" : "disable_manual");
		return true;
	}

	final CheckBoxPreference checkbox;
	final GNotesPreferencesSubSync owner;
}
