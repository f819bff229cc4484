/*
 * Handles a click on the change-lock preference. Once the APP_LOCK feature check passes, it opens
 * the current pattern or passcode dialog in CHANGE mode. The callback given to that dialog records
 * the new lock type.
 */
package org.quadarix.gnotes;

import android.preference.Preference;

import org.quadarix.gnotes.dialog.lock.LockPatternDialog;
import org.quadarix.gnotes.dialog.lock.PatternActionType;
import org.quadarix.gnotes.dialog.lock.PinActionType;
import org.quadarix.gnotes.dialog.lock.PinDialogFragment;
import org.quadarix.gnotes.password.ProDialogManager;
import org.quadarix.gnotes.password.ProFeature;

final class ChangeLockClickListener implements
		Preference.OnPreferenceClickListener {
	ChangeLockClickListener(
			GNotesPreferencesSubSecurity owner) {
		this.owner = owner;
	}

	@Override
	public final boolean onPreferenceClick(Preference preference) {
		// If the feature is refused, the lock preference is reset through the screen's helper. The
		// pattern is checked before the passcode. If neither is enabled, no dialog opens and true
		// is still returned.
		if (!ProDialogManager.getInstance().requireFeature(
				owner,
				ProFeature.APP_LOCK))
			GNotesPreferencesSubSecurity.resetLockPreference(owner);
		else if (owner.lockPatternUtils.isLockPatternEnabled())
			LockPatternDialog.show(PatternActionType.CHANGE,
					new ChangePatternCallback(this), owner.getFragmentManager());
		else if (owner.lockPatternUtils.isLockPasscodeEnabled())
			PinDialogFragment.showDialog(PinActionType.CHANGE,
					new ChangePasscodeCallback(this), owner.getFragmentManager());
		return true;
	}

	final GNotesPreferencesSubSecurity owner;
}
