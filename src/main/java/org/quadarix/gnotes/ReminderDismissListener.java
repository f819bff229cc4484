/*
 * Finishes the reminder activity whenever its dialog is dismissed, so closing the dialog by any
 * route also closes the activity.
 */
package org.quadarix.gnotes;

import android.content.DialogInterface;

final class ReminderDismissListener implements DialogInterface.OnDismissListener {
	ReminderDismissListener(GNotesReminderActivity owner) {
		this.owner = owner;
	}

	@Override
	public final void onDismiss(DialogInterface dialogInterface) {
		owner.finish();
	}

	final GNotesReminderActivity owner;
}
