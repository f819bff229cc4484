/*
 * Wraps AlarmManager. scheduleReminder sets a one-shot RTC_WAKEUP alarm at a wall-clock time,
 * which wakes the device. clearReminder cancels that alarm. Both rebuild an equal PendingIntent
 * from the reminder id, which is how cancel finds the alarm set earlier.
 */
package org.quadarix.gnotes.reminder;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;

import org.quadarix.gnotes.attachment.Note2;

/**
 * Arms and disarms the alarm of a note's reminder. When due, the alarm broadcasts REMIND_ALARM to
 * RemindBroadcastReceiver with the note's uri, whose last segment is the note's reminder id.
 */
public final class ReminderScheduler {

    private final Context context;
    private final AlarmManager alarmManager;

    public ReminderScheduler(Context context) {
        this.context = context;
        this.alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
    }

    /**
     * A later call for the same note replaces its alarm. Notes have no repeating reminders yet, so
     * the repeat flag is taken and not used.
     */
    public void scheduleReminder(long reminderId, long time, int repeatFlag) {
        // set is a one-shot alarm; on newer Android versions its delivery may be inexact.
        alarmManager.set(AlarmManager.RTC_WAKEUP, time, alarmIntent(reminderId));
    }

    public void clearReminder(long reminderId) {
        alarmManager.cancel(alarmIntent(reminderId));
    }

    /**
     * Alarms of different notes differ by their uri, so each note has its own.
     */
    private PendingIntent alarmIntent(long reminderId) {
        Intent intent = new Intent("org.quadarix.gnotes.reminder.REMIND_ALARM",
                ContentUris.withAppendedId(Note2.CONTENT_URI, reminderId), context,
                RemindBroadcastReceiver.class);
        // The request code is 0 for every note; intents that differ in data uri still yield
        // separate PendingIntents. FLAG_UPDATE_CURRENT reuses a matching one, and FLAG_IMMUTABLE
        // stops receivers from changing it.
        return PendingIntent.getBroadcast(context, 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }
}
