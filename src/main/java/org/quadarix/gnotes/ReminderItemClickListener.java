/*
 * Opens the note behind a tapped reminder item. It then cancels that reminder's notification,
 * dismisses the dialog and finishes the reminder activity.
 */
package org.quadarix.gnotes;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import org.quadarix.gnotes.adapter.ItemClickListener;
import org.quadarix.gnotes.adapter.note.NoteItem;
import org.quadarix.gnotes.analytics.AppLog;
import org.quadarix.gnotes.analytics.GoogleAnalyticsHelper;

final class ReminderItemClickListener implements ItemClickListener {
	ReminderItemClickListener(GNotesReminderActivity owner) {
		this.owner = owner;
	}

	@Override
	public final void onItemClick(View view, Object obj, int pos) {
		NoteItem item = (NoteItem) obj;
		// The intent carries the reminder id twice, under the note item MIME type: once as the
		// data URI holding the id as text, and once as the reminder_id extra.
		Intent intent = new Intent("android.intent.action.VIEW");
		Uri uri = Uri
				.parse(String.valueOf(item.reminderId));
		intent.setDataAndType(uri,
				"vnd.android.cursor.item/org.quadarix.gnotes.note");
		intent.putExtra("reminder_id", item.reminderId);
		intent.setFlags(0x800000);
		// A missing handler is only logged, so the notification is still cancelled and the
		// activity still finishes.
		try {
			owner.startActivity(intent);
		} catch (ActivityNotFoundException e) {
			AppLog.debug(owner.tag, e.getMessage(), e);
		}
		GNotesReminderActivity.cancelNotification(owner, item.reminderId);
		owner.reminderDialog.dismiss();
		owner.finish();
		GoogleAnalyticsHelper.sendEvent("reminder", "view_note", null);
	}

	final GNotesReminderActivity owner;
}
