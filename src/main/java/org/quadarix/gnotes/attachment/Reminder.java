/*
 * Stores reminders in the Reminders table, keyed by reminderId, each with a due time and a
 * has_remindered flag. insert always writes the flag as 0, and markReminded or update change it
 * later. findDue returns rows whose time has passed while the flag is still 0. Both reads go
 * through query, sorted by created_time.
 */
package org.quadarix.gnotes.attachment;

import android.content.ContentValues;
import android.database.Cursor;

import java.util.ArrayList;

import org.quadarix.gnotes.analytics.AppLog;
import org.quadarix.gnotes.data.GNotesDatabaseHelper;
import org.quadarix.gnotes.data.ReminderColumn;
import org.quadarix.gnotes.data.TableDef;

public final class Reminder extends SyncMetadata {

    public static final TableDef reminderTable = new TableDef("Reminders",
            ReminderColumn.values(), ReminderColumn.lastModifyDate, ReminderColumn.created_time);
    /**
     * Key used by every update and delete here. insert writes it as given, so the caller must
     * supply it.
     */
    public long reminderId;
    public long reminderTime;
    public boolean hasReminded = false;

    /**
     * Deletes every row with this reminderId through raw SQL. execSQL returns no count, so
     * deleting an id that does not exist fails silently.
     */
    public static void deleteById(long reminderId, GNotesDatabaseHelper dbHelper) {
        AppLog.debug("Reminder....", "delete:" + reminderId);
        String sql = "DELETE from " + Reminder.reminderTable.getTableName() +
                " where " + ReminderColumn.reminderId.name() + " = " +
                reminderId;

        dbHelper.getWritableDatabase().execSQL(sql);
    }

    public static ArrayList<Reminder> findAll(GNotesDatabaseHelper dbHelper) {
        return Reminder.query(null, null, dbHelper);
    }

    private static ArrayList<Reminder> query(String selection,
                                             String[] selectionArgs, GNotesDatabaseHelper dbHelper) {
        ArrayList<Reminder> ret = new ArrayList<Reminder>();
        Cursor cursor = reminderTable.queryOrdered(selection, selectionArgs,
                ReminderColumn.created_time.name(), dbHelper);
        Reminder reminder = null;
        try {
            // moveToNext from the cursor's start position lands on the first row, and an empty
            // cursor ends the loop at once.
            while (cursor.moveToNext()) {
                reminder = new Reminder();
                // Columns are read by enum ordinal, so the cursor's column order must match
                // ReminderColumn's declaration order.
                reminder.reminderId = cursor.getLong(ReminderColumn.reminderId.ordinal());
                reminder.reminderTime = cursor.getLong(ReminderColumn.reminderTime.ordinal());
                // Only a stored 1 counts as reminded; 0 or any other value reads as false.
                reminder.hasReminded = cursor.getLong(ReminderColumn.has_remindered.ordinal()) == 1;
                reminder.modifiedTime = cursor.getLong(ReminderColumn.lastModifyDate.ordinal());
                ret.add(reminder);
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return ret;
    }

    public static void update(Reminder reminder, GNotesDatabaseHelper dbHelper) {
        ContentValues map = new ContentValues();
        map.put(ReminderColumn.reminderTime.name(), reminder.reminderTime);
        map.put(ReminderColumn.has_remindered.name(), reminder.hasReminded ? 1 : 0);
        reminderTable.updateRows(map,
                ReminderColumn.reminderId + " = " + reminder.reminderId,
                null, dbHelper);
    }

    public static void markReminded(long reminderId, GNotesDatabaseHelper dbHelper) {
        ContentValues map = new ContentValues();
        map.put(ReminderColumn.has_remindered.name(), 1);
        reminderTable.updateRows(map,
                ReminderColumn.reminderId + " = " + reminderId
                , null, dbHelper);
    }

    public static Reminder insert(Reminder reminder, GNotesDatabaseHelper dbHelper) {
        ContentValues map = new ContentValues();
        map.put(ReminderColumn.reminderId.name(), reminder.reminderId);
        map.put(ReminderColumn.reminderTime.name(), reminder.reminderTime);
        // The flag is written as 0 whatever hasReminded holds. insertRow's result is dropped, so
        // the returned object is the argument unchanged.
        map.put(ReminderColumn.has_remindered.name(), 0);
        reminderTable.insertRow(map, dbHelper);
        return reminder;
    }

    public static ArrayList<Reminder> findDue(GNotesDatabaseHelper dbHelper) {
        // The cutoff is the clock at call time, and the comparison is strict. Example: with now at
        // 1000 and the flag at 0, a row at 900 is due and a row at 1000 is not.
        return Reminder.query(ReminderColumn.reminderTime.name() + " < "
                + System.currentTimeMillis() + " and " +
                ReminderColumn.has_remindered.name() + "=? ", new String[]{"0"}, dbHelper);

    }

}
