/*
 * Finishes the reminder activity when the reminder dialog calls cancelReminder.
 */
package org.quadarix.gnotes;

import org.quadarix.widget.GNotesDialog;

final class ReminderDialogCancelListener implements
		GNotesDialog.ReminderCancelListener {
	ReminderDialogCancelListener(GNotesReminderActivity owner) {
		this.owner = owner;
	}

	@Override
	public final void cancelReminder() {
		owner.finish();
	}

	final GNotesReminderActivity owner;
}
