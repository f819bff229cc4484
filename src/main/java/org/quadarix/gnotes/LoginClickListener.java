/*
 * Opens the login activity from a security-screen dialog, waiting for a result, and closes the
 * dialog.
 */
package org.quadarix.gnotes;

import android.content.Intent;
import android.view.View;

import org.quadarix.gnotes.activity.LoginActivity;
import org.quadarix.widget.GNotesDialog;

final class LoginClickListener implements
		View.OnClickListener {
	LoginClickListener(
			GNotesPreferencesSubSecurity owner, GNotesDialog dialog) {
		this.owner = owner;
		this.dialog = dialog;
	}

	@Override
	public final void onClick(View view) {
		Intent intent = new Intent(owner,
				LoginActivity.class);
		// The owning screen receives the login result under request code 7.
		owner.startActivityForResult(intent, 7);
		dialog.dismiss();
	}

	final GNotesDialog dialog;
	final GNotesPreferencesSubSecurity owner;
}
