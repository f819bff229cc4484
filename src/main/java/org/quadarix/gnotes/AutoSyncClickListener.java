/*
 * Handles a click on the auto-sync checkbox by running the AUTO_SYNC feature check against the
 * sync settings screen.
 */
package org.quadarix.gnotes;

import android.preference.CheckBoxPreference;
import android.preference.Preference;

import org.quadarix.gnotes.password.ProDialogManager;
import org.quadarix.gnotes.password.ProFeature;

final class AutoSyncClickListener implements Preference.OnPreferenceClickListener {
	AutoSyncClickListener(GNotesPreferencesSubSync owner, CheckBoxPreference checkbox) {
		this.owner = owner;
		this.checkbox = checkbox;
	}

	@Override
	public final boolean onPreferenceClick(Preference arg0) {
		ProDialogManager.getInstance().requireFeature(owner, ProFeature.AUTO_SYNC);
		// The checkbox is cleared whatever requireFeature returns, and this listener stores no
		// auto-sync setting itself.
		checkbox.setChecked(false);
		return true;
	}

	final CheckBoxPreference checkbox;
	final GNotesPreferencesSubSync owner;
}
