/*
 * Handles the reminder dialog's dismiss button. It cancels all reminder notifications, dismisses
 * the dialog, finishes the activity and logs the action.
 */
package org.quadarix.gnotes;

import android.view.View;

import org.quadarix.gnotes.analytics.GoogleAnalyticsHelper;

final class ReminderDismissClickListener implements View.OnClickListener {
	ReminderDismissClickListener(GNotesReminderActivity owner) {
		this.owner = owner;
	}

	@Override
	public final void onClick(View view) {
		GNotesReminderActivity.cancelAllNotifications(owner);
		owner.reminderDialog.dismiss();
		owner.finish();
		GoogleAnalyticsHelper.sendEvent("reminder", "dismiss_btn", null);
	}

	final GNotesReminderActivity owner;
}
