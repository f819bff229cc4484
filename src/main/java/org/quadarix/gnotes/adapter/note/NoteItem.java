/*
 * Holds one note as shown in a list, and can load such notes straight from the note table by
 * reminder id, or by reminder and user together. Both finders go through queryNotes, which runs
 * the query and drops repeated ids. It also attaches each note's attachments and, for checklists,
 * its checklist items with a first-line header at index 0. getDisplayTitle and getDisplayDate then
 * turn the fields into list text, and setDateMode picks which timestamp getDisplayDate shows.
 */
package org.quadarix.gnotes.adapter.note;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.quadarix.gnotes.GNotesApplication;
import org.quadarix.gnotes.R;
import org.quadarix.gnotes.analytics.AppLog;
import org.quadarix.gnotes.attachment.Attachment2;
import org.quadarix.gnotes.attachment.ChecklistItem;
import org.quadarix.gnotes.attachment.Note2;
import org.quadarix.gnotes.attachment.Reminder;
import org.quadarix.gnotes.constants.Constants;
import org.quadarix.gnotes.data.GNotesDatabaseHelper;
import org.quadarix.gnotes.data.NoteColumn;
import org.quadarix.gnotes.util.DateTimeUtils;
import org.quadarix.gnotes.util.TextHelper;

public class NoteItem {
    private final static String TAG = NoteItem.class.getSimpleName();

    public Constants.Kind kind = Constants.Kind.TEXT;

    public long userId;
    public String sid;
    public long reminderId;
    public long folderId;
    public String content;

    /**
     * Selects the timestamp shown by getDisplayDate: 1 or 2 mean created time, and any other value
     * means modified time.
     */
    private int dateMode;
    public long createdTime;
    public long modifiedTime;
    public long reminderTime = 0;
    
    public int shareCount = 0;

    public ArrayList<Attachment2> attachments = new ArrayList<Attachment2>();
    public ArrayList<ChecklistItem> checklistItems = new ArrayList<ChecklistItem>();

    public NoteItem() {
    }

    public void setDateMode(int dateMode) {
        this.dateMode = dateMode;
    }
    
    public static List<NoteItem> findByReminders(final List<Reminder> reminders,
            final GNotesDatabaseHelper dbHelper) {
        // Null reminders yield null; no reminders find no notes.
        if (reminders == null) {
            return null;
        }
        if (reminders.isEmpty()) {
            return new ArrayList<NoteItem>();
        }

        // Builds one equality test per reminder, joined by or, with matching positional arguments;
        // two reminders give "reminder_Id = ? or reminder_Id = ?" with their ids as strings.
        StringBuffer sb = new StringBuffer();
        String[] reminderIds = new String[reminders.size()];
        for (int i = 0, count = reminders.size(); i < count; i++) {
            Reminder reminder = reminders.get(i);
            if (sb.length() > 0) {
                sb.append(" or ");
            }
            sb.append(NoteColumn.reminder_Id.name() + " = ?");
            reminderIds[i] = "" + reminder.reminderId;
        }
        return queryNotes(sb.toString(), reminderIds, dbHelper);

    }

    public static NoteItem findByReminderAndUser(long reminderId, long userId,
            final GNotesDatabaseHelper dbHelper) {
        // Only non-deleted rows match, because _deleted is compared to "0"; the first row of the
        // newest-first result is returned, or null when none match.
        List<NoteItem> items = queryNotes("Note.reminder_Id = ? and Note.user_id = ? and Note._deleted = ?", 
                new String[] {String.valueOf(reminderId), String.valueOf(userId), "0"}, dbHelper);
        return items.size() > 0 ? items.get(0) : null;
    }

    private static List<NoteItem> queryNotes(String selection, String[] selectionArgs, 
            final GNotesDatabaseHelper dbHelper) {
        if (selection != null) {
            AppLog.debug(TAG, "selection = " + selection);
        }
        // The argument string is built only for the debug log and is not used in the query.
        String argumentsValue = "";
        for (String arg : selectionArgs) {
            argumentsValue += arg + " ";
        }
        AppLog.debug(TAG, "selectionArgs: " + argumentsValue);

        List<NoteItem> items = new ArrayList<NoteItem>();
        Map<String, NoteItem> itemMap = new LinkedHashMap<String, NoteItem>();
        Cursor cursor = null;
        try {
            // The projection order fixes the indexes read below: index 0 is _id, which becomes the
            // note's sid, through index 8 for created_time.
            String[] projection = new String[] { NoteColumn._id.name(),
                    NoteColumn.reminder_Id.name(), NoteColumn.user_id.name(),
                    NoteColumn.content.name(), NoteColumn.kind.name(), NoteColumn.reminder_time.name(),
                    NoteColumn.shared_count.name(), NoteColumn.modified_time.name(), NoteColumn.created_time.name()};
            SQLiteDatabase database = dbHelper.getWritableDatabase();

            // The order clause always resolves to newest created first, since
            // TextUtils.isEmpty(null) is true.
            cursor = database.query("note",
                    projection, selection, selectionArgs, null, null,
                    TextUtils.isEmpty(null) ? "Note.created_time desc" : null);

            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                String stringSid = cursor.getString(0);
                // The LinkedHashMap keeps the first row for each id, drops later duplicates and
                // preserves query order.
                if (!itemMap.containsKey(stringSid)) {
                    NoteItem item = new NoteItem();

                    item.sid = stringSid;
                    item.reminderId = cursor.getLong(1);
                    item.userId = cursor.getLong(2);
                    item.content = cursor.getString(3);
                    item.kind = Constants.Kind.valueOf(cursor.getString(4));
                    item.reminderTime = cursor.getLong(5);
                    item.shareCount = cursor.getInt(6);
                    item.modifiedTime = cursor.getLong(7);
                    item.createdTime = cursor.getLong(8);
                    // Attachments and checklist items are queried per note, so a result of n notes
                    // issues at least n further queries.
                    item.attachments = (ArrayList<Attachment2>) Attachment2.listByNoteId(item.sid, item.userId, dbHelper);
                    if (item.kind == Constants.Kind.CHECKLIST) {
                        ArrayList<ChecklistItem> checklistItems = (ArrayList<ChecklistItem>)ChecklistItem.listForNote(item.sid, item.userId, null, dbHelper);

                        // header row holding the note's first line
                        ChecklistItem noteItem = new ChecklistItem();
                        // This header mirrors the one NoteCursorReader adds, so getDisplayTitle
                        // finds the first line at index 0 whichever path built the note.
                        noteItem.rowId = -1;
                        noteItem.sortOrder = -1;
                        noteItem.checked = false;
                        noteItem.title = Note2.firstLine(item.content);
                        checklistItems.add(0, noteItem);

                        item.checklistItems = checklistItems;
                    }
                    itemMap.put(item.sid, item);
                }

                cursor.moveToNext();
            }

            for (String sid : itemMap.keySet()) {
                items.add(itemMap.get(sid));
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return items;
    }

    public SpannableStringBuilder getDisplayTitle() {
        if (TextUtils.isEmpty(content)) {
            return null;
        }

        // Only the first 500 characters are used, then trimmed; a 2,000-character note is cut to
        // 500 before its first line is taken.
        String content = this.content.length() > 500 ? this.content.substring(0, 500).trim()
                : this.content.trim();
        SpannableStringBuilder builder = null;
        switch (kind) {
            case TEXT:
                String title = Note2.firstLine(content);
                // A TEXT note whose first line is empty shows the untitled_note string instead.
                if (TextUtils.isEmpty(title)) {
                    title = GNotesApplication.getInstance().getString(R.string.untitled_note);
                }
                builder = TextHelper.toNameSpannable(title);
                break;

            case CHECKLIST:
                ArrayList<ChecklistItem> checkList = checklistItems;
                // Index 0 is the header row holding the note's first line; a blank header leaves
                // builder null, as does any kind other than TEXT or CHECKLIST.
                if (checkList.size() > 0) {
                    String tmpStr = checkList.get(0).title.trim();
                    if (!TextUtils.isEmpty(tmpStr)) {
                        builder = TextHelper.toNameSpannable(tmpStr);
                    }
                }
                break;

            default:
                break;
        }
        return builder;
    }

    public String getDisplayDate() {
        // For example, dateMode 1 formats createdTime, while dateMode 0 or 3 formats modifiedTime,
        // both through DateTimeUtils.formatRelativeDate.
        long sortDate = modifiedTime;
        // date modes 1 and 2 show the creation time
        if (dateMode == 2
                || dateMode == 1) {
            sortDate = createdTime;
        }

        return DateTimeUtils.formatRelativeDate(GNotesApplication.getInstance(), sortDate);
    }
}
