/*
 * Handles a click on the lock preference as a toggle. With a lock already enabled, it opens that
 * lock's dialog in UNLOCK mode, and the disable callbacks remove the lock. Otherwise it starts
 * setting up a new lock.
 */
package org.quadarix.gnotes;

import android.preference.Preference;

import org.quadarix.gnotes.dialog.LockKindDialog;
import org.quadarix.gnotes.dialog.lock.LockPatternDialog;
import org.quadarix.gnotes.dialog.lock.PatternActionType;
import org.quadarix.gnotes.dialog.lock.PinActionType;
import org.quadarix.gnotes.dialog.lock.PinDialogFragment;
import org.quadarix.gnotes.password.ProDialogManager;
import org.quadarix.gnotes.password.ProFeature;

final class LockClickListener implements Preference.OnPreferenceClickListener {
	LockClickListener(
			GNotesPreferencesSubSecurity owner) {
		this.owner = owner;
	}

	@Override
	public final boolean onPreferenceClick(Preference preference) {
		// The pattern is checked before the passcode, so if both report enabled, only the pattern
		// is verified and removed. Setting up a new lock needs APP_LOCK, and a refusal resets the
		// preference. In local mode the screen's own setup flow runs. Otherwise LockKindDialog
		// reports the chosen kind to LockEnableCallback.
		if (owner.lockPatternUtils.isLockPatternEnabled())
			LockPatternDialog.show(PatternActionType.UNLOCK,
					new LockPatternDisableCallback(this), owner.getFragmentManager());
		else if (owner.lockPatternUtils.isLockPasscodeEnabled())
			PinDialogFragment.showDialog(PinActionType.UNLOCK, new PasscodeDisableCallback(this), owner.getFragmentManager());
		else if (!ProDialogManager.getInstance().requireFeature(
				owner,
				ProFeature.APP_LOCK))
			GNotesPreferencesSubSecurity.resetLockPreference(owner);
		else if (GNotesApplication.getInstance().getAccount().isLocalMode())
			GNotesPreferencesSubSecurity.showLockSetup(owner);
		else
			LockKindDialog.show(new LockEnableCallback(this), owner.getFragmentManager());
		return true;
	}

	final GNotesPreferencesSubSecurity owner;
}
