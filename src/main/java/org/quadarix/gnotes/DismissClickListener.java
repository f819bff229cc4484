/*
 * Closes its dialog when clicked and leaves every preference unchanged. The owning screen is
 * stored but not read here.
 */
package org.quadarix.gnotes;

import android.view.View;

import org.quadarix.widget.GNotesDialog;

final class DismissClickListener implements
		View.OnClickListener {
	DismissClickListener(
			GNotesPreferencesSubSecurity owner, GNotesDialog dialog) {
		this.owner = owner;
		this.dialog = dialog;
	}

	@Override
	public final void onClick(View view) {
		dialog.dismiss();
	}

	final GNotesDialog dialog;
	final GNotesPreferencesSubSecurity owner;
}
