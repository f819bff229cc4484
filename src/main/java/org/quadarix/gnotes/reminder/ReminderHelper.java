/*
 * setReminder and clearReminder keep a reminder id's table row and its alarm in step. They work
 * through a ReminderScheduler built from the given context and through the application's database.
 * The static helpers check times and give one-call access to code that holds no instance.
 */
package org.quadarix.gnotes.reminder;

import android.content.Context;

import org.quadarix.gnotes.GNotesApplication;
import org.quadarix.gnotes.attachment.Reminder;

/**
 * Sets and clears the reminder of a note, by its reminder id: the row in the Reminders table,
 * which the reminder pop-up reads, and the alarm that posts the notification.
 */
public final class ReminderHelper {

    private final ReminderScheduler scheduler;

    public ReminderHelper(Context context) {
        this.scheduler = new ReminderScheduler(context);
    }

    /**
     * Only a time still to come can be set.
     */
    public static boolean canSetReminder(long when) {
        // The check is strict, so a time equal to the current millisecond is refused.
        return when > System.currentTimeMillis();
    }

    /**
     * A time read from elsewhere (a synced note) is armed only when it is still to come.
     */
    public static boolean isValidReminderTime(long reminderTime) {
        return reminderTime > System.currentTimeMillis();
    }

    /**
     * 0 means the note has no reminder.
     */
    public static boolean hasReminder(long reminderTime) {
        // Negative values also count as no reminder.
        return reminderTime > 0;
    }

    public static boolean isReminderSet(long reminderTime) {
        return reminderTime > 0;
    }

    /**
     * A new time replaces the note's earlier one and counts as not yet reminded.
     */
    public void setReminder(long reminderId, long when, int repeatFlag) {
        Reminder reminder = new Reminder();
        reminder.reminderId = reminderId;
        reminder.reminderTime = when;
        // Deleting first keeps at most one row per reminder id. The row is written before the
        // alarm is armed.
        Reminder.deleteById(reminderId, GNotesApplication.getInstance().getDatabase());
        Reminder.insert(reminder, GNotesApplication.getInstance().getDatabase());
        scheduler.scheduleReminder(reminderId, when, repeatFlag);
    }

    public void clearReminder(long reminderId) {
        // The alarm is cancelled first, then the row is removed, then any posted notification is
        // taken down.
        scheduler.clearReminder(reminderId);
        Reminder.deleteById(reminderId, GNotesApplication.getInstance().getDatabase());
        // The int cast narrows the id, so an id of 4294967297 clears notification 1.
        clearNotification((int) reminderId);
    }

    /**
     * For a note being deleted.
     */
    public static void cancelReminder(int reminderId) {
        // Builds a single-use helper on the application context.
        new ReminderHelper(GNotesApplication.getInstance()).clearReminder(reminderId);
    }

    /**
     * The notification of a reminder is posted under the reminder id.
     */
    public static void clearNotification(int reminderId) {
        RemindBroadcastReceiver.cancelNotification(reminderId, GNotesApplication.getInstance());
    }
}
