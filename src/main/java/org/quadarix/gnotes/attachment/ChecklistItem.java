package org.quadarix.gnotes.attachment;

import android.content.ContentValues;
import android.database.Cursor;
import android.text.TextUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import org.quadarix.gnotes.data.ChecklistColumn;
import org.quadarix.gnotes.data.GNotesDatabaseHelper;
import org.quadarix.gnotes.data.TableDef;
import org.quadarix.gnotes.util.EmailAddressUtils;
import org.quadarix.gnotes.util.TextHelper;

/**
 * Represents a single checklist item.
 */
public final class ChecklistItem
    extends SyncMetadata  implements Serializable
{
    /**
     * Static definition of {@code checklist_item} table.
     */
    public static final TableDef TABLE = new TableDef("checklist_item",
            ChecklistColumn.values(), ChecklistColumn.modified_time,
            ChecklistColumn.created_time);

    /**
     * Row id plus user id, so that an update never touches a row that belongs to another user.
     */
    private static final String idUserWhere = ChecklistColumn._id.name()
            + "=? and " + ChecklistColumn.user_id.name() + "=?";

    public long rowId; // _id
    public String noteId;
    public long userId;

    /**
     * The content of this checklist item.
     */
    public String title;
    public String titleOld;
    public boolean checked;
    /**
     * Defaults to 1, so that new items sort after any item with order 0 under the ascending
     * sort_order.
     */
    public int sortOrder = 1;

    /**
     * 保存对应的 Note 的 sid
     */
    public String noteSid;
    public int viewHashCode;

    /**
     * Orders unchecked items before checked ones.
     */
    public static Comparator<ChecklistItem> uncheckedFirstComparator = new UncheckedFirstComparator();

    public ChecklistItem()
    {
    }

    /**
     * Copy constructor.
     * @param other
     */
    public ChecklistItem(ChecklistItem other)
    {
        super(other);
        this.rowId = other.rowId;
        this.noteId = other.noteId;
        this.userId = other.userId;
        this.title = other.title;
        this.titleOld = other.titleOld;
        this.checked = other.checked;
        this.sortOrder = other.sortOrder;
        this.noteSid = other.noteSid;
        this.viewHashCode = other.viewHashCode;
    }

    /**
     * @return true if this item has not yet been persisted in the database.
     */
    public final boolean isNew()
    {
        // rowId -1 marks an unsaved item; the no-arg constructor leaves rowId at 0, so callers
        // must set -1 themselves.
        return (rowId == -1) ? true : false;
    }

    /**
     * Inserts with status 0 and leaves out the etag; title_old takes the current title. A time of
     * 0 or less is stored as NULL.
     */
    public static ChecklistItem insert(ChecklistItem item, GNotesDatabaseHelper dbh)
    {
        ContentValues cv = new ContentValues();
        cv.put(ChecklistColumn.sid.name(), item.sid);
        cv.put(ChecklistColumn.user_id.name(), item.userId);
        cv.put(ChecklistColumn.note_id.name(), item.noteId);
        cv.put(ChecklistColumn.title.name(), item.title);
        cv.put(ChecklistColumn.title_old.name(), item.title);
        cv.put(ChecklistColumn.checked.name(), item.checked ? 1 : 0);
        cv.put(ChecklistColumn.sort_order.name(), item.sortOrder);
        cv.put(ChecklistColumn._deleted.name(), item.deleted);
        cv.put(ChecklistColumn.created_time.name(),
                item.createdTime > 0 ? item.createdTime : null);
        cv.put(ChecklistColumn.modified_time.name(),
                item.modifiedTime > 0 ? item.modifiedTime : null);
        cv.put(ChecklistColumn._status.name(), 0);
        // The returned row id is written back onto the same object, which is also returned.
        item.rowId = TABLE.insertRow(cv, dbh);
        return item;
    }

    /**
     * Updates an existing checklist item in the database.
     * @param item
     * @param dbh
     * @return false if no checklist item with the given id could be found.
     */
    public static boolean update(ChecklistItem item, long userId,
    			GNotesDatabaseHelper dbh)
    {
        // The where clause matches on the userId argument, while the row's user_id is set from
        // item.userId; the two can differ.
        String[] ids = { String.valueOf(item.rowId), String.valueOf(userId) };
        ContentValues cv = new ContentValues();
        cv.put(ChecklistColumn.user_id.name(), item.userId);
        cv.put(ChecklistColumn.note_id.name(), item.noteId);
        // A null sid is skipped, so an update never clears a sid that is already stored.
        if (item.sid != null) {
            cv.put(ChecklistColumn.sid.name(), item.sid);
        }
        cv.put(ChecklistColumn.title.name(), item.title);
        // title_old keeps up with title only while there is no etag; once synced it holds the
        // title as it was.
        if(TextUtils.isEmpty(item.etag)){
            cv.put(ChecklistColumn.title_old.name(), item.title);
        }
        cv.put(ChecklistColumn.checked.name(), item.checked ? 1 : 0);
        cv.put(ChecklistColumn.sort_order.name(), item.sortOrder);
        cv.put(ChecklistColumn._deleted.name(), item.deleted);
        // Status 1 marks the row as changed on the client.
        cv.put(ChecklistColumn._status.name(), 1);
        return TABLE.updateRows(cv, idUserWhere, ids, dbh) > 0 ? true : false;
    }

	/**
	 * Gives every row with user_id 0 to the given user. Always returns true, whatever the number
	 * of rows.
	 */
	public static boolean claimUnowned(long userId,
			GNotesDatabaseHelper databaseHelper) {
    	ContentValues cv = new ContentValues();
    	cv.put(ChecklistColumn.user_id.name(), userId);
    	StringBuilder userIdWhere = new StringBuilder();
		userIdWhere.append(ChecklistColumn.user_id.name()).append(" =? ");
		String[] u = { String.valueOf(0) };
		TABLE.updateRowsRaw(cv, userIdWhere.toString(), u, databaseHelper);
    	return true;
	}

    /**
     * Removes (or marks deleted) the given ChecklistItem from the database.
     * Marks the item as deleted if it is server-backed, otherwise removes the row.
     * 
     * @param item
     * @param dbh
     */
    public static void remove(ChecklistItem item, GNotesDatabaseHelper dbh)
    {
        // Server-backed rows only get a delete mark so the deletion can still be synced;
        // local-only rows are removed at once.
        if (item.isServerBacked()) {
            markDeleted(item, dbh);
        } else {
            deleteById(item.rowId, dbh);
        }
    }

    public static boolean markDeleted(ChecklistItem item, GNotesDatabaseHelper dbh)
    {
        ContentValues cv = new ContentValues();
        // Deleted flag 2 together with status 1 is what needsDelete looks for.
        cv.put(ChecklistColumn._deleted.name(), 2);
        cv.put(ChecklistColumn._status.name(), 1);
        String[] ids = { String.valueOf(item.rowId), item.userId + "" };
        return TABLE.updateRows(cv, idUserWhere, ids, dbh) > 0 ? true : false;
    }

    public static void purgeDeleted(GNotesDatabaseHelper dbh)
    {
        TABLE.deleteWithCondition(ChecklistColumn._status, ChecklistColumn._deleted,
        		ChecklistColumn.etag, dbh);
    }

    /**
     * Removes all ChecklistItem from the db for a given note.
     * 
     * @param noteId
     * @param dbh
     */
    public static void deleteForNote(String noteId, long userId,
    			GNotesDatabaseHelper dbh)
    {
        TABLE.deleteByColumns(ChecklistColumn.note_id, noteId,
        		ChecklistColumn.user_id, userId, dbh);
    }

    /**
     * Removes the ChecklistItem corresponding to the given id from the database.
     * 
     * @param rowId
     * @param dbh
     */
    public static void deleteById(long rowId, GNotesDatabaseHelper dbh)
    {
        TABLE.deleteByColumn(ChecklistColumn._id, String.valueOf(rowId), dbh);
    }

    /**
     * Finds all non-deleted Checklist items associated with the given note. Sorts in ascending
     * order by sort_order unless another order is given. The list may be empty, but will not
     * be null.
     */
    public static List<ChecklistItem> listForNote(String noteId, long userId,
    			String oderby, GNotesDatabaseHelper dbh)
    {
        // An empty or null note id returns an empty, mutable list and runs no query.
        if (TextHelper.isAnyEmpty(new String[] { noteId })) {
            // early return.
            return new ArrayList<ChecklistItem>();
        }
        StringBuffer selection = new StringBuffer();
        selection.append(ChecklistColumn.note_id.name()).append("=? and ");
        selection.append(ChecklistColumn._deleted.name()).append("=?");
        selection.append(" and ");
        selection.append(ChecklistColumn.user_id.name()).append("=?");
        // Only rows with deleted flag 0 are returned.
        String[] selectionArgs = { noteId, "0", String.valueOf(userId)};
        return queryItems(selection.toString(), selectionArgs, oderby, dbh);
    }

    /**
     * Change the delete flag to 1 on every item owned by the given note.
     * 
     * @param noteId
     * @param dbh
     * @return true if at least one item was marked.
     */
    public static boolean markNoteDeleted(String noteId, long userId,
    			GNotesDatabaseHelper dbh)
    {
        if (TextHelper.isAnyEmpty(new String[] { noteId })) {
            return false;
        }
        ContentValues cv = new ContentValues();
        // Flag 1 is the state that needsMarkedDelete looks for, not the hard-delete flag 2.
        cv.put(ChecklistColumn._deleted.name(), 1); // 1 == mark
        cv.put(ChecklistColumn._status.name(), 1);
        StringBuffer where = new StringBuffer();
        where.append(ChecklistColumn.note_id.name()).append("=? and ");
        where.append(ChecklistColumn.user_id.name()).append("=?");
        String[] ids = { noteId, String.valueOf(userId) };
        return TABLE.updateRows(cv, where.toString(), ids, dbh) > 0 ? true : false;
    }

    /**
     * Selects items matching the given selection, ordered by sort_order unless another
     * order is given.
     * 
     * @return List of checklist items matching the selection.
     */
    private static List<ChecklistItem> queryItems(String noteId, String[] selectionArgs,
            String orderby, GNotesDatabaseHelper dbh)
    {
        Cursor cursor = null;
        List<ChecklistItem> list = new ArrayList<ChecklistItem>();
        try {
            // A null order falls back to "sort_order asc"; any other orderby string is passed
            // through unchanged.
            cursor = TABLE.queryOrdered(noteId, selectionArgs,
                    orderby == null ? ChecklistColumn.sort_order.name() + " asc" : orderby, dbh);
            // All text columns may come back null; createdTime and modifiedTime read NULL as 0.
            for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {

                ChecklistItem item = new ChecklistItem();
                item.rowId = cursor.getLong(cursor.getColumnIndex(ChecklistColumn._id.name()));
                item.noteId = cursor.getString(cursor.getColumnIndex(ChecklistColumn.note_id.name()));
                item.userId = cursor.getLong(cursor.getColumnIndex(ChecklistColumn.user_id.name()));
                item.title = cursor.getString(cursor.getColumnIndex(ChecklistColumn.title.name()));
                item.titleOld = cursor.getString(cursor.getColumnIndex(ChecklistColumn.title_old.name()));
                item.checked = cursor.getInt(cursor.getColumnIndex(ChecklistColumn.checked.name())) == 1 ? true
                        : false;
                item.sortOrder = cursor.getInt(cursor.getColumnIndex(ChecklistColumn.sort_order
                        .name()));
                item.createdTime = cursor.getLong(cursor.getColumnIndex(ChecklistColumn.created_time
                        .name()));
                item.modifiedTime = cursor.getLong(cursor
                        .getColumnIndex(ChecklistColumn.modified_time.name()));
                item.deleted = cursor.getInt(cursor.getColumnIndex(ChecklistColumn._deleted.name()));
                item.status = cursor.getInt(cursor.getColumnIndex(ChecklistColumn._status.name()));
                item.sid = cursor.getString(cursor.getColumnIndex(ChecklistColumn.sid.name()));
                item.etag = cursor.getString(cursor.getColumnIndex(ChecklistColumn.etag.name()));
                list.add(item);
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return list;
    }

    /**
     * Assigns a new sid, the given user id and newNoteSid as note id to all items whose
     * note id is oldNoteSid.
     *
     * @param newNoteSid
     * @param oldNoteSid
     * @return true if at least one item was updated
     */
    public static boolean assignSid(String newNoteSid, String oldNoteSid,
                Long userId, GNotesDatabaseHelper dbh)
    {
        // Both note ids must be non-empty, or nothing is written.
        if (TextHelper.isAnyEmpty(new String[] { newNoteSid, oldNoteSid })) {
            return false; // early escape
        }
        ContentValues cv = new ContentValues();
        cv.put(ChecklistColumn.user_id.name(), userId);
        cv.put(ChecklistColumn.note_id.name(), newNoteSid);
        cv.put(ChecklistColumn._status.name(), 0);
        StringBuilder where = new StringBuilder();
        where.append(ChecklistColumn.note_id.name()).append("=?");
        String[] selectionArgs = { oldNoteSid };
        // Every matched row gets its own new id.
        int updated = 0;
        for (ChecklistItem row : queryItems(where.toString(), selectionArgs, null, dbh)) {
            cv.put(ChecklistColumn.sid.name(), EmailAddressUtils.newId());
            String[] rowArgs = { String.valueOf(row.rowId) };
            updated += TABLE.updateRowsRaw(cv, ChecklistColumn._id.name() + "=?", rowArgs, dbh);
        }
        return updated > 0;
    }

    /**
     * Returns the given list of ChecklistItems as a string, preserving the order.
     * 
     * @param items
     * @return 
     */
    public static String toPlainText(List<ChecklistItem> items)
    {
        // Up to two items that are all blank and unchecked give "", as does a null list.
        if (items == null) { return ""; }
        boolean over = false;
        if (items.size() <= 2) {
            over = true;
            for (ChecklistItem i : items) {
                if (!TextUtils.isEmpty(i.title) || i.checked) {
                    over = false;// got one, so we're not blank or checked.
                    break;
                }
            }
        }
        if (over) { return ""; } // return empty for up to 2 blank, unchecked items
        StringBuffer buf = new StringBuffer();
        int length = items.size();
        for (int i = 0; i < length; i++) {
            ChecklistItem item = items.get(i);
            // The first item is written without a marker and with its newlines removed. A null
            // title is written as empty text.
            String title = item.title == null ? "" : item.title;
            if (i == 0) {
                title = title.replace("\n", "");
            } else {
                // U+25AA marks a checked item, U+25AB an unchecked one, each with a space on both
                // sides to make a 3-char prefix.
                buf.append(item.checked ? " \u25AA " : " \u25AB ");
            }
            buf.append(title);
            if (i != length - 1) {
                buf.append("\n");
            }
        }
        return buf.toString();
    }

    /**
     * Builder/parser applicator.  Provide a text (likely as returned by toPlainText
     * somewhere) and get the ChecklistItems produced.
     * 
     * @param text
     * @return A list of ChecklistItems built by parsing the plain text.
     */
    public static ArrayList<ChecklistItem> parseText(String text)
    {
        ArrayList<ChecklistItem> items = new ArrayList<ChecklistItem>();
        if (TextUtils.isEmpty(text)) {
            return items;
        }
        char[] chars = text.toCharArray();
        int length = chars.length;
        if (length == 0) {
            return items;
        }
        StringBuffer buffer = new StringBuffer();
        boolean process = false;
        for (int i = 0; i < length; i++) {
            buffer.append(chars[i]);
            if ('\n' == chars[i]) {
                // Only a newline that is the last char or is followed by another char ends a line;
                // in a run of newlines every one but the last stays in the title.
                if ((i < length - 1 && '\n' != chars[i + 1]) || i == length - 1) {
                    buffer.deleteCharAt(buffer.length() - 1); // delete the appended '\n'
                    process = true;
                }
            } else if (i == length - 1) {// last char
                process = true;
            }
            // process ?
            if (process) {
                ChecklistItem ci = new ChecklistItem();
                ci.checked = false;
                String s = buffer.toString();
                // Lines without a known prefix keep their whole text as title; "   " is read as an
                // unchecked prefix.
                if (i == 0 || (!s.startsWith(" \u25AA ") && !s.startsWith(" \u25AB ") && !s.startsWith("   "))) {
                    ci.title = s;
                } else {
                    if (s.startsWith(" \u25AA ")) {
                        ci.checked = true;
                    }
                    // The prefix is always 3 chars, so substring(3) leaves only the title.
                    ci.title = s.substring(3, s.length()); // strip the 3-char prefix
                }
                items.add(ci);
                buffer.setLength(0);
                process = false;
            }
        }

        if (items.size() > 0) {
            // drop the first line, which carries no checklist prefix
            items.remove(0);
        }
        return items;
    }

    /**
     * Inserts the item together with its sync metadata (etag and status).
     * 
     * @param item The item that has a status
     * @param dbh
     * @return The item after insertion
     */
    public static ChecklistItem insertWithStatus(ChecklistItem item, GNotesDatabaseHelper dbh)
    {
        ContentValues cv = new ContentValues();
        cv.put(ChecklistColumn.sid.name(), item.sid);
        cv.put(ChecklistColumn.user_id.name(), item.userId);
        cv.put(ChecklistColumn.note_id.name(), item.noteId);
        cv.put(ChecklistColumn.title.name(), item.title);
        cv.put(ChecklistColumn.title_old.name(), item.title);
        cv.put(ChecklistColumn.checked.name(), item.checked ? 1 : 0);
        cv.put(ChecklistColumn.sort_order.name(), item.sortOrder);
        cv.put(ChecklistColumn._deleted.name(), item.deleted);
        cv.put(ChecklistColumn.created_time.name(),
                item.createdTime > 0 ? item.createdTime : null);
        cv.put(ChecklistColumn.modified_time.name(),
                item.modifiedTime > 0 ? item.modifiedTime : null);
        // Unlike insert, the given etag and status are stored, so synced rows keep their state.
        cv.put(ChecklistColumn.etag.name(), item.etag);
        cv.put(ChecklistColumn._status.name(), item.status);
        item.rowId = TABLE.insertRow(cv, dbh);
        return item;
    }

    /**
     * Re-assigns the new note id to the items of the old note.
     */
    public static boolean reassignNote(String oldNoteId, String newNoteId, long userId,
			GNotesDatabaseHelper dbh) {
    	if (TextHelper.isAnyEmpty(new String[] { oldNoteId, newNoteId })) {
            return false;
        } 
    	
        StringBuilder where = new StringBuilder();
        where.append(ChecklistColumn.note_id.name()).append(" =? ");
        where.append("and ");
        where.append(ChecklistColumn.user_id.name()).append(" =? ");
        ContentValues cv = new ContentValues();
        cv.put(ChecklistColumn.note_id.name(), newNoteId);
        // Status 0 makes the moved rows count as new again.
        cv.put(ChecklistColumn._status.name(), 0);
        String[] selectionArgs = { oldNoteId, String.valueOf(userId) };
        return TABLE.updateRowsRaw(cv, where.toString(), selectionArgs, dbh) > 0;
	}
	
	public final static void setEtag(String etagString, String noteId, long userId,
			GNotesDatabaseHelper dbh) {
    	if (TextHelper.isAnyEmpty(new String[] { noteId })) {
            return;
        }
    	ContentValues cv = new ContentValues();
    	cv.put(ChecklistColumn.etag.name(), etagString);
    	// Status 2 marks every item of the note as synced with that etag.
    	cv.put(ChecklistColumn._status.name(), 2);

    	StringBuilder where = new StringBuilder();
    	where.append(ChecklistColumn.note_id.name()).append(" = ? and ");
    	where.append(ChecklistColumn.user_id.name()).append(" = ?");
    	String[] args = { noteId, String.valueOf(userId) };
    	TABLE.updateRowsRaw(cv, where.toString(), args, dbh);
   	}

	public static boolean isUnsaved(ChecklistItem item) {
		return item.rowId == -1;
	}

    @Override
    public final String toString()
    {
        StringBuilder sb = new StringBuilder();
        sb.append("ChecklistItem{");
        sb.append("id=").append(rowId);
        sb.append(", noteId='").append(noteId).append("'");
        sb.append(", userId=").append(userId);
        sb.append(", title='").append(title).append("'");
        sb.append(", title_old='").append(titleOld).append("'");
        sb.append(", checked=").append(checked);
        sb.append(", order=").append(sortOrder);
        sb.append(", noteSid='").append(noteSid).append("'");
        sb.append(", viewHashCode=").append(viewHashCode);
        sb.append("} ");
        // SyncMetadata has no toString, so this adds Object's class name and hash.
        sb.append(super.toString());
        return sb.toString();
    }

}
