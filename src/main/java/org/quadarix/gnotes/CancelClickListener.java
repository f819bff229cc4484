/*
 * Handles the cancel button of a security-screen dialog. It unchecks the lock preference and then
 * dismisses the dialog, so backing out leaves the lock shown as off.
 */
package org.quadarix.gnotes;

import android.view.View;

import org.quadarix.widget.GNotesDialog;

final class CancelClickListener implements
		View.OnClickListener {
	CancelClickListener(
			GNotesPreferencesSubSecurity owner, GNotesDialog dialog) {
		this.owner = owner;
		this.dialog = dialog;
	}

	@Override
	public final void onClick(View view) {
		owner.lockEnabledPref.setChecked(false);
		dialog.dismiss();
	}

	final GNotesDialog dialog;
	final GNotesPreferencesSubSecurity owner;
}
