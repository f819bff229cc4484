/*
 * Builds a NoteItem from one row of a note cursor. Each column is read by name, then the note's
 * sorted attachments are loaded from the application database, and for checklists its checklist
 * items as well. Column indexes are cached by name across calls, so every cursor passed in is
 * expected to share one column layout. Checklist notes get an extra header entry at index 0
 * carrying the note's first line, which NoteItem.getDisplayTitle later reads as the title.
 */
package org.quadarix.gnotes.adapter.note;

import android.database.Cursor;

import java.util.ArrayList;
import java.util.concurrent.ConcurrentHashMap;

import org.quadarix.gnotes.GNotesApplication;
import org.quadarix.gnotes.attachment.Attachment2;
import org.quadarix.gnotes.attachment.ChecklistItem;
import org.quadarix.gnotes.attachment.Note2;
import org.quadarix.gnotes.constants.Constants;
import org.quadarix.gnotes.data.ChecklistColumn;
import org.quadarix.gnotes.data.NoteColumn;

public final class NoteCursorReader {

    /**
     * Maps a column name to its index; once an entry is stored, it is reused for every later
     * cursor.
     */
    private ConcurrentHashMap<String, Integer> columnIndexCache = new ConcurrentHashMap<String, Integer>();

    private String keyIdColumn = "noteKeyId";
    private String reminderIdColumn = NoteColumn.reminder_Id.name();
    private String userIdColumn = "noteUserId";
    private String folderIdColumn = NoteColumn.folder_id.name();
    private String contentColumn = NoteColumn.content.name();
    private String kindColumn = NoteColumn.kind.name();
    private String reminderTimeColumn = "noteReminderTime";
    private String shareCountColumn = NoteColumn.shared_count.name();
    private String modifiedTimeColumn = "noteModifyTime";
    private String createdTimeColumn = "noteCreatedTime";

    private int getColumnIndex(Cursor cursor, String columnName) {
        int index;
        Integer columnIndex = columnIndexCache.get(columnName);
        if (columnIndex != null) {
            index = columnIndex.intValue();
        } else {
            index = cursor.getColumnIndex(columnName);
            // A missing column (-1) is not cached, so it is looked up again on each call, and a
            // later cursor that has the column can still resolve it.
            if (index != -1) {
                columnIndexCache.put(columnName, index);
            }
        }
        return index;
    }


    public NoteItem readNote(Cursor cursor, int position) {
        // Null, closed or out-of-range input returns null rather than throwing; for example,
        // position 5 on a 5-row cursor fails the position >= getCount check.
        if (cursor == null || position < 0 || position >= cursor.getCount() || cursor.isClosed()) {
            return null;
        }
        if (!cursor.moveToPosition(position)) {
            return null;
        }

        NoteItem item = new NoteItem();
        item.sid = cursor.getString(getColumnIndex(cursor, keyIdColumn));
        item.reminderId = cursor.getLong(getColumnIndex(cursor, reminderIdColumn));
        item.userId = cursor.getLong(getColumnIndex(cursor, userIdColumn));
        item.folderId = cursor.getLong(getColumnIndex(cursor, folderIdColumn));
        // valueOf throws IllegalArgumentException if the stored kind string matches no
        // Constants.Kind constant.
        item.kind = Constants.Kind.valueOf(cursor.getString(getColumnIndex(cursor, kindColumn)));
        item.content = cursor.getString(getColumnIndex(cursor, contentColumn));
        item.createdTime = cursor.getLong(getColumnIndex(cursor, createdTimeColumn));
        item.modifiedTime = cursor.getLong(getColumnIndex(cursor, modifiedTimeColumn));
        item.reminderTime = cursor.getLong(getColumnIndex(cursor, reminderTimeColumn));
        item.shareCount = cursor.getInt(getColumnIndex(cursor, shareCountColumn));
        item.attachments =
                (ArrayList<Attachment2>) Attachment2.listByNoteSorted(item.sid, item.userId,
                        GNotesApplication.getInstance().getDatabase());

        if (item.kind == Constants.Kind.CHECKLIST) {
            ArrayList<ChecklistItem> items = (ArrayList<ChecklistItem>) ChecklistItem.listForNote(item.sid, item.userId,
                    ChecklistColumn.sort_order.name() + " asc ",
                    GNotesApplication.getInstance().getDatabase());

            // header row holding the note's first line
            ChecklistItem noteItem = new ChecklistItem();
            // The -1 rowId and sortOrder tag this as the synthetic header placed before items that
            // arrive sorted by sort_order ascending.
            noteItem.rowId = -1;
            noteItem.sortOrder = -1;
            noteItem.checked = false;
            noteItem.title = Note2.firstLine(item.content);
            items.add(0, noteItem);
            item.checklistItems = items;
        }

        return item;
    }

}
