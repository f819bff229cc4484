/*
 * Logs a dismiss event when the reminder dialog is cancelled. It neither finishes the activity nor
 * cancels any notification.
 */
package org.quadarix.gnotes;

import android.content.DialogInterface;

import org.quadarix.gnotes.analytics.GoogleAnalyticsHelper;

final class ReminderCancelListener implements DialogInterface.OnCancelListener {
	ReminderCancelListener(GNotesReminderActivity owner) {
		this.owner = owner;
	}

	@Override
	public final void onCancel(DialogInterface arg0) {
		GoogleAnalyticsHelper.sendEvent("reminder", "dismiss_space", null);
	}

	final GNotesReminderActivity owner;
}
