/*
 * Builds and posts the reminder notification for one note, or restores reminder alarms after a
 * restart. On the alarm action, the id comes from the intent's data URI and is looked up for the
 * current account. The note text is cut to a short title, and a notification built from the user's
 * sound and vibration preferences is posted under that id; then the reminder activity opens and
 * the scheduler clears the reminder. On boot, every note of the account with a future reminder
 * time is scheduled again. The fields are reassigned on each onReceive and carry nothing between
 * broadcasts.
 */
package org.quadarix.gnotes.reminder;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.preference.PreferenceManager;

import java.util.List;

import org.quadarix.gnotes.GNotesApplication;
import org.quadarix.gnotes.GNotesReminderActivity;
import org.quadarix.gnotes.R;
import org.quadarix.gnotes.attachment.Note2;
import org.quadarix.gnotes.attachment.Reminder;
import org.quadarix.gnotes.util.StringUtils;

/**
 * Handles the reminder alarm by posting a notification and showing the reminder pop-up, and after
 * boot re-registers future reminders and shows the missed ones.
 */
public class RemindBroadcastReceiver extends BroadcastReceiver {

	private GNotesApplication app;
	private ReminderScheduler scheduler;
	private Notification notification;
	private NotificationManager notificationManager;
	private List<Note2> reminders;

	/**
	 * Cancels by the same int id that onReceive posts with, which is the note id cast to int.
	 */
	public static void cancelNotification(int noteId, Context context) {
		NotificationManager notificationManager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		notificationManager.cancel(noteId);
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		app = (GNotesApplication) context.getApplicationContext();
		scheduler = new ReminderScheduler(context);
		String action = intent.getAction();
		if (action.equals("org.quadarix.gnotes.reminder.REMIND_ALARM")) {
			
			Uri uri = intent.getData();
			if (uri != null) {
				long noteId = ContentUris.parseId(uri);
				// The URI's id is searched as a reminder within the current account; when nothing
				// matches, the broadcast is dropped and no notification is shown.
				Note2 note = Note2.findByReminder(noteId, app.getAccountId(), app.getDatabase());
				if (note != null) {
					String titleContent = note.content;
					// Titles longer than 20 characters are cut before newlines become spaces, so
					// replacing them never changes the length; for example "Buy milk\nand eggs
					// today" is cut to "Buy milk\nand eggs to" and shown as "Buy milk and eggs
					// to".
					if (StringUtils.isEmpty(titleContent)) {
						titleContent = context.getString(R.string.untitled_note);
					} else if (titleContent.length() > 20) {
						titleContent = titleContent.substring(0, 20);
						titleContent = titleContent.replace("\n", " ");
					} else {
						titleContent = titleContent.replace("\n", " ");
					}

					notificationManager = (NotificationManager) context
							.getSystemService(Context.NOTIFICATION_SERVICE);
					// This first notification only carries the timestamp, sound, defaults and
					// vibration pattern that the Builder below copies.
					notification = new Notification(R.drawable.ic_notification,
							titleContent, System.currentTimeMillis());
					SharedPreferences settings = PreferenceManager
							.getDefaultSharedPreferences(context.getApplicationContext());
					String sound = settings.getString(
							"prefkey_remind_sound", "");
					boolean vibrate = settings.getBoolean(
							"prefkey_remind_vibrate", true);
					// An empty sound preference selects the system default sound; a stored value
					// is parsed as a sound URI, and in that case the defaults stay unset.
					if (!StringUtils.isEmpty(sound)) {
						notification.sound = Uri.parse(sound);
					} else {
						notification.defaults = Notification.DEFAULT_SOUND;
					}
					if (vibrate) {
						// Vibration pattern in milliseconds: no initial delay, then three 3-second
						// buzzes separated by 6-second pauses.
						long[] pattern = { 0, 3000, 6000, 3000, 6000, 3000 };
						notification.vibrate = pattern;
					}
					Intent viewNoteIntent = new Intent(Intent.ACTION_VIEW);
					viewNoteIntent.setDataAndType(uri, "vnd.android.cursor.item/org.quadarix.gnotes.note");
					viewNoteIntent
							.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
									| Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
					// PendingIntents are told apart by their intent's data, so each note URI gets
					// its own one even though the request code here is 0.
					PendingIntent updateIntent = PendingIntent
							.getActivity(
									context,
									0,
									viewNoteIntent,
									PendingIntent.FLAG_IMMUTABLE);
					notification = new Notification.Builder(context)
							.setSmallIcon(R.drawable.ic_notification)
							.setTicker(titleContent)
							.setWhen(notification.when)
							.setContentTitle(context.getResources().getString(
									R.string.app_name))
							.setContentText(titleContent)
							.setContentIntent(updateIntent)
							.setSound(notification.sound)
							.setDefaults(notification.defaults)
							.setVibrate(notification.vibrate)
							.build();
					// Since Android 8 a notification shows only in a channel.
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
						// The channel takes its sound and vibration from the notification just
						// built, and it is created again under the same "reminder" id on each
						// alarm.
						NotificationChannel channel = new NotificationChannel(
								"reminder", context.getString(R.string.reminder),
								NotificationManager.IMPORTANCE_HIGH);
						// When the default sound is selected, the sound field is null and the
						// channel keeps its default sound.
						if (notification.sound != null) {
							channel.setSound(notification.sound, Notification.AUDIO_ATTRIBUTES_DEFAULT);
						}
						channel.setVibrationPattern(notification.vibrate);
						channel.enableVibration(vibrate);
						notificationManager.createNotificationChannel(channel);
						// A built notification has no setter for its channel, so it is turned back
						// into a builder to add the channel id.
						notification = Notification.Builder.recoverBuilder(context, notification)
								.setChannelId("reminder").build();
					}
					// Posting under the note id makes a later alarm for the same note replace its
					// notification, and lets cancelNotification remove it.
					notificationManager.notify((int) noteId, notification);
					// NEW_TASK is required because a receiver's context is not an activity.
					context.startActivity(new Intent(context, GNotesReminderActivity.class)
							.putExtra("reminder_id", noteId).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));

					scheduler.clearReminder(noteId);
				}
			}
		} else if (action.equals(Intent.ACTION_BOOT_COMPLETED)) {
			// Alarms are lost on reboot; reschedule all pending reminders
			reminders = Note2.queryByUser(app.getAccountId(), null, null, null, app.getDatabase());
			
			for (Note2 note : reminders) {
				// A reminder time of 0 means no reminder is set; times already past are not
				// rescheduled and are left to the check below.
				if (note.reminderTime != 0
						&& note.reminderTime >= System.currentTimeMillis()) {
					scheduler.scheduleReminder(note.reminderId, note.reminderTime,
							note.repeatFlag);
				}
			}
			// Reminders that came due while the device was off are shown as missed.
			if (!Reminder.findDue(app.getDatabase()).isEmpty()) {
				context.startActivity(new Intent(context, GNotesReminderActivity.class)
						.putExtra("reminder_type", 100001).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
			}
		}

	}

}
