/*
 * Stores folder records in the local folder table and turns its rows back into Folder2 objects,
 * one object per row. The static methods build ContentValues and where clauses and hand them to
 * the shared TableDef. Every read that returns Folder2 objects goes through fromCursor, which also
 * runs a Note2.countInFolder query for each row. Reads made through queryFolders hide soft-deleted
 * rows and keep to one user, while several of the map and id queries skip that filter. Different
 * writers set _status to 0, 1 or 2, and queryModifiedFolders, hasModifiedFolders and
 * resetPendingSync select rows by those values. update and updateWithMetadata clear the user's
 * default_folder flag before they write a new default.
 */
package org.quadarix.gnotes.attachment;

import android.content.ContentValues;
import android.database.Cursor;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.quadarix.gnotes.data.FolderColumn;
import org.quadarix.gnotes.data.GNotesDatabaseHelper;
import org.quadarix.gnotes.data.TableDef;
import org.quadarix.gnotes.util.EmailAddressUtils;
import org.quadarix.gnotes.util.TextHelper;

/**
 * Plain mutable record whose public fields the static helpers read and write directly; sid,
 * status, deleted, createdTime, modifiedTime and etag are inherited from SyncMetadata.
 */
public final class Folder2 extends SyncMetadata {
    /**
     * Single TableDef for the folder table that the static methods route their writes and queries
     * through, except countByUser and minOrder, which go straight to helper.getWritableDatabase().
     */
    public static final TableDef table = new TableDef("folder",
            FolderColumn.values(), FolderColumn.modified_time,
            FolderColumn.created_time);

    public long rowId;
    public long userId;
    public String name;
    public int color;
    /**
     * Stored in the default_folder column. A value of 1 marks the user's default folder, as
     * isDefaultFolder and the default-folder queries test; clearDefaultFolder and moveFolders
     * write 0.
     */
    public int folderType = 0;
    /**
     * Position used for ascending _order sorting in the Folder2 list and map queries; moveFolders
     * shifts it when folders change owner.
     */
    public int order = 1;
    /**
     * The value 4 matches the fallback that getSortType returns when the row is missing.
     */
    public int sortType = 4;
    /**
     * Stored as is_lock 2 when true and 1 when false; fromCursor maps only 2 back to true.
     */
    public boolean locked;
    /**
     * Not a column: fromCursor fills it from Note2.countInFolder, and neither insert nor update
     * writes it.
     */
    public int count;

    public final boolean isDefaultFolder() {
        return folderType == 1;
    }

    /**
     * Writes a new row from the object and returns the same instance, now carrying a generated sid
     * if it had none and the rowId from insertRow. Status is always stored as 0 whatever the
     * object holds. Non-positive times are stored as NULL rather than 0, and etag is not written.
     */
    public static Folder2 insert(Folder2 folder2, GNotesDatabaseHelper helper) {
        ContentValues values = new ContentValues();
        values.put(FolderColumn.user_id.name(), folder2.userId);
        values.put(FolderColumn.name.name(), folder2.name);
        values.put(FolderColumn.default_folder.name(), folder2.folderType);
        if (TextUtils.isEmpty(folder2.sid)) {
            folder2.sid = EmailAddressUtils.newId();
        }
        values.put(FolderColumn.sId.name(), folder2.sid);
        values.put(FolderColumn.color.name(), folder2.color);
        // Lock encoding is true to 2 and false to 1, which matches what fromCursor reads back.
        values.put(FolderColumn.is_lock.name(), folder2.locked ? 2L : 1L);
        values.put(FolderColumn._deleted.name(), folder2.deleted);
        values.put(FolderColumn._order.name(), folder2.order);
        values.put(FolderColumn.sort_type.name(), folder2.sortType);
        // The ternary yields a boxed Long or null, so a createdTime of 0 leaves the column NULL.
        values.put(FolderColumn.created_time.name(),
                folder2.createdTime > 0 ? folder2.createdTime : null);
        values.put(FolderColumn.modified_time.name(),
                folder2.modifiedTime > 0 ? folder2.modifiedTime : null);
        values.put(FolderColumn._status.name(), 0);

        folder2.rowId = table.insertRow(values, helper);
        return folder2;
    }

    /**
     * Rewrites the editable fields of the row with folder2.rowId and leaves sid, the deleted flag,
     * the times and etag untouched. Returns true when at least one row matched.
     */
    public static boolean update(Folder2 folder2, GNotesDatabaseHelper helper) {
        // Clearing has to come first. clearDefaultFolder sets default_folder to 0 on all the
        // user's rows, this one included, and the update below then writes 1 back for this row
        // only; done the other way round, the new default would be wiped.
        if (folder2.folderType == 1) {
            clearDefaultFolder(folder2.userId, helper);
        }

        ContentValues values = new ContentValues();
        values.put(FolderColumn.user_id.name(), folder2.userId);
        values.put(FolderColumn.name.name(), folder2.name);
        values.put(FolderColumn.color.name(), folder2.color);
        values.put(FolderColumn.default_folder.name(), folder2.folderType);
        values.put(FolderColumn.is_lock.name(), folder2.locked ? 2L : 1L);
        values.put(FolderColumn._order.name(), folder2.order);
        values.put(FolderColumn.sort_type.name(), folder2.sortType);

        String where = FolderColumn._id.name() + "=?";
        String[] whereArgs = new String[] { folder2.rowId + "" };
        // Any nonzero status becomes 1, and 0 stays 0. For example, a folder read with status 2 is
        // saved with status 1, which queryModifiedFolders then picks up.
        if (folder2.status != 0) {
            values.put(FolderColumn._status.name(), 1);
        } else {
            values.put(FolderColumn._status.name(), 0);
        }

        int count = table.updateRows(values, where, whereArgs, helper);
        return count > 0;
    }

    /**
     * Hands every non-deleted folder of fromUserId to toUserId in place. Each moved folder gets a
     * fresh sid, status 0 and folderType 0, so none of them competes with the target user's
     * default.
     */
    public static void moveFolders(long fromUserId, long toUserId,
            GNotesDatabaseHelper helper) {

        // Both lists come from queryFolders, so they leave out deleted rows and are sorted by
        // ascending _order. toFolders is read once, before any folder moves.
        List<Folder2> toFolders = queryFolders(toUserId, null, null, helper);
        List<Folder2> fromFolders = queryFolders(fromUserId, null, null, helper);

        for (Folder2 f : fromFolders) {
            f.folderType = 0;
            // The offset is the largest _order among the target's folders (the last entry of the
            // ascending list), or 0 when the target has none. For example, target orders 1, 3 and
            // 6 plus a moved folder with order 2 give 8. Every moved folder gets the same offset,
            // so their relative order is kept.
            int order = toFolders.size() > 0 ? toFolders.get(
                    toFolders.size() - 1).order : 0;
            f.order += order;

            f.sid = EmailAddressUtils.newId();
            f.userId = toUserId;
            f.status = 0;

            ContentValues values = new ContentValues();
            values.put(FolderColumn.sId.name(), f.sid);
            values.put(FolderColumn.user_id.name(), f.userId);
            values.put(FolderColumn.default_folder.name(), f.folderType);
            values.put(FolderColumn._order.name(), f.order);
            values.put(FolderColumn._status.name(), f.status);

            String where = FolderColumn._id.name() + "=?";
            String[] whereArgs = new String[] { f.rowId + "" };
            // Uses updateRowsRaw and changes only the sid, owner, default flag, order and status
            // columns.
            table.updateRowsRaw(values, where, whereArgs, helper);
        }
    }

    /**
     * Sets default_folder to 0 on every row of the user, deleted ones included. Returns true if
     * there was any row to update.
     */
    public static boolean clearDefaultFolder(long userId,
            GNotesDatabaseHelper helper) {
        String where = FolderColumn.user_id.name() + "=?";
        String[] whereArgs = new String[] { String.valueOf(userId) };

        ContentValues values = new ContentValues();
        values.put(FolderColumn.default_folder.name(), 0);

        int count = table.updateRows(values, where, whereArgs, helper);
        return count > 0;
    }

    /**
     * Reassigns every folder stored with user_id 0 to userId, deleted rows included. Returns false
     * when there were none.
     */
    public static boolean adoptOrphans(long userId, GNotesDatabaseHelper helper) {
        ContentValues values = new ContentValues();
        values.put(FolderColumn.user_id.name(), userId);

        String where = FolderColumn.user_id.name() + " =? ";
        String[] whereArgs = new String[] { "0" };

        int count = table.updateRows(values, where, whereArgs, helper);
        return count > 0;
    }

    /**
     * Writes is_lock 1 to all of the user's folders, which fromCursor reads back as locked ==
     * false.
     */
    public static boolean lockAll(long userId, GNotesDatabaseHelper helper) {
        ContentValues values = new ContentValues();
        values.put(FolderColumn.is_lock.name(), 1L);

        String where = FolderColumn.user_id.name() + " = ? ";
        String[] whereArgs = new String[] { String.valueOf(userId) };

        int count = table.updateRows(values, where, whereArgs, helper);
        return count > 0;
    }

    /**
     * Removes the row outright, unlike markDeleted, which keeps the row and sets _deleted.
     */
    public static void deleteById(long rowId, GNotesDatabaseHelper helper) {
        table.deleteByColumn(FolderColumn._id, String.valueOf(rowId), helper);
    }

    /**
     * Soft delete. Setting _deleted to 1 hides the row from queryFolders and every finder built on
     * it. Status 1 keeps it in queryModifiedFolders, which does not filter out deleted rows.
     */
    public static boolean markDeleted(long id, GNotesDatabaseHelper helper) {
        ContentValues values = new ContentValues();
        values.put(FolderColumn._deleted.name(), 1);
        values.put(FolderColumn._status.name(), 1);

        String where = FolderColumn._id.name() + "=?";
        String[] whereArgs = new String[] { String.valueOf(id) };

        int count = table.updateRows(values, where, whereArgs, helper);

        return count > 0;
    }

    /**
     * Goes through queryFolders, so it returns null when the row belongs to another user or is
     * deleted, not only when it is missing.
     */
    public static Folder2 findById(long rowId, long userId,
            GNotesDatabaseHelper helper) {
        String where = FolderColumn._id.name() + " =?";
        String[] whereArgs = new String[] { String.valueOf(rowId) };
        List<Folder2> folders = queryFolders(userId, where, whereArgs, helper);
        return folders.isEmpty() ? null : folders.get(0);
    }

    /**
     * The name is spliced into a LIKE pattern after TextHelper.escapeSqlQuotes. SQLite LIKE
     * ignores ASCII case and treats % and _ as wildcards, so the query can match other names, and
     * the equals check keeps only an exact match. Only the first row by _order is compared: if
     * that row is "work" when "Work" was asked for, null comes back even if a later row matches.
     */
    public static Folder2 findByName(long userId, String name,
            GNotesDatabaseHelper helper) {
        String where = FolderColumn.name.name() + " like '"
                + TextHelper.escapeSqlQuotes(name) + "'";
        List<Folder2> folders = queryFolders(userId, where, null, helper);
        if (folders.size() > 0 && name.equals(folders.get(0).name)) {
            return folders.get(0);
        }
        return null;
    }

    public static Folder2 findBySyncId(String sid, long userId,
            GNotesDatabaseHelper helper) {
        // An empty sid returns null without running a query.
        if (TextHelper.isAnyEmpty(new String[] { sid })) {
            return null;
        }
        String where = FolderColumn.sId.name() + " =?";
        String[] whereArgs = new String[] { sid };
        List<Folder2> folders = queryFolders(userId, where, whereArgs, helper);
        return folders.isEmpty() ? null : folders.get(0);
    }

    /**
     * Returns the _id of the first row flagged default for the user, or 0 when there is none or
     * the cursor is null. It queries the table directly, so unlike findDefaultFolder it does not
     * skip deleted rows and asks for no ordering.
     */
    public static long getDefaultFolderId(long userId,
            GNotesDatabaseHelper helper) {
        String where = FolderColumn.default_folder.name() + " = ? and "
                + FolderColumn.user_id.name() + " = ?";
        String[] whereArgs = { "1", String.valueOf(userId) };
        Cursor cursor = null;

        long folderId = 0;
        try {
            cursor = table.queryColumns(new String[] { FolderColumn._id
                    .getQualifiedName() }, where, whereArgs, helper);
            if (cursor == null) {
                return folderId;
            }

            if (cursor.moveToFirst()) {
                folderId = cursor.getLong(0);
            }
        } finally {
            if (cursor != null) {
                cursor.close();
                cursor = null;
            }
        }

        return folderId;
    }

    /**
     * Base finder. The caller's selection, with its own ? placeholders bound from selectionArgs,
     * is ANDed with _deleted = 0 and the user id, and results come back in ascending _order. With
     * a null selection only those two filters apply. The user id is appended as a number, so it
     * needs no placeholder.
     */
    public static List<Folder2> queryFolders(long userId, String selection,
            String[] selectionArgs, GNotesDatabaseHelper helper) {

        String where;
        if (selection == null) {
            where = FolderColumn._deleted.name() + " = 0 and "
                    + FolderColumn.user_id.name() + " = " + userId;
        } else {
            where = selection + " and " + FolderColumn._deleted.name()
                    + " = 0 and " + FolderColumn.user_id.name() + " = "
                    + userId;
        }

        return queryList(where, selectionArgs, helper);
    }

    /**
     * Runs the ordered query and builds one Folder2 per row through fromCursor. An empty result
     * gives an empty list, because moveToFirst on an empty cursor leaves isAfterLast true. Each
     * row costs one extra Note2.countInFolder query.
     */
    private static List<Folder2> queryList(String where, String[] whereArgs,
            GNotesDatabaseHelper helper) {
        Cursor cursor = null;
        List<Folder2> folders = new ArrayList<Folder2>();
        try {
            String orderBy = FolderColumn._order.name() + " asc";
            cursor = table.queryOrdered(where, whereArgs, orderBy, helper);
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                Folder2 f = fromCursor(helper, cursor);
                folders.add(f);
                cursor.moveToNext();
            }
        } finally {
            if (cursor != null) {
                cursor.close();
                cursor = null;
            }
        }
        return folders;
    }

    /**
     * Keys all of the user's folders by name, deleted rows included. Rows arrive in ascending
     * _order and put overwrites, so for a repeated name the row with the highest _order wins; two
     * "Inbox" rows with order 2 and 5 leave the order-5 row in the map.
     */
    private static HashMap<String, Folder2> queryNameMap(long userId,
            GNotesDatabaseHelper helper) {
        String where = FolderColumn.user_id.name() + "=?";

        HashMap<String, Folder2> maps = new HashMap<String, Folder2>();
        String[] whereArgs = new String[] { String.valueOf(userId) };

        Cursor cursor = null;
        try {
            String orderBy = FolderColumn._order.name() + " asc";
            cursor = table.queryOrdered(where, whereArgs, orderBy, helper);
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                Folder2 f = fromCursor(helper, cursor);
                maps.put(f.name, f);
                cursor.moveToNext();
            }
        } finally {
            if (cursor != null) {
                cursor.close();
                cursor = null;
            }
        }
        return maps;
    }

    /**
     * Reads columns by name, so the cursor must contain every column read here. It also queries
     * the row's note count, which is why it needs the helper and does database work on each call.
     */
    private static Folder2 fromCursor(GNotesDatabaseHelper helper, Cursor cursor) {
        Folder2 f = new Folder2();
        f.rowId = cursor.getLong(cursor.getColumnIndex(FolderColumn._id.name()));
        f.userId = cursor.getLong(cursor.getColumnIndex(FolderColumn.user_id
                .name()));
        f.name = cursor.getString(cursor
                .getColumnIndex(FolderColumn.name.name()));
        f.color = cursor.getInt(cursor.getColumnIndex(FolderColumn.color
                .name()));
        f.sid = cursor
                .getString(cursor.getColumnIndex(FolderColumn.sId.name()));
        f.folderType = cursor.getInt(cursor
                .getColumnIndex(FolderColumn.default_folder.name()));
        f.order = cursor.getInt(cursor
                .getColumnIndex(FolderColumn._order.name()));
        f.sortType = cursor.getInt(cursor
                .getColumnIndex(FolderColumn.sort_type.name()));

        // is_lock holds 2 for a locked folder, 1 otherwise
        int lockStatus = cursor.getInt(cursor
                .getColumnIndex(FolderColumn.is_lock.name()));
        f.locked = lockStatus == 2L;

        // count is the only field that does not come from the row itself.
        f.count = Note2.countInFolder(f.rowId, helper);
        f.modifiedTime = cursor.getLong(cursor
                .getColumnIndex(FolderColumn.modified_time.name()));
        f.createdTime = cursor.getLong(cursor
                .getColumnIndex(FolderColumn.created_time.name()));
        f.status = cursor.getInt(cursor.getColumnIndex(FolderColumn._status
                .name()));
        f.deleted = cursor.getInt(cursor.getColumnIndex(FolderColumn._deleted
                .name()));
        f.etag = cursor
                .getString(cursor.getColumnIndex(FolderColumn.etag.name()));
        return f;
    }

    /**
     * The parameters are toUserId then fromUserId, the reverse of moveFolders. For each
     * non-deleted folder of fromUserId whose exact, case-sensitive name appears among toUserId's
     * folders, Note2.mergeFolders is called with the source folder and the matching target. Names
     * with no match are skipped, and the target map includes deleted folders.
     */
    public static void mergeFolders(long toUserId, long fromUserId,
            GNotesDatabaseHelper helper) {
        HashMap<String, Folder2> maps = queryNameMap(toUserId, helper);

        List<Folder2> fromFolders = queryFolders(fromUserId, null, null, helper);
        for (Folder2 f : fromFolders) {
            if (maps.containsKey(f.name)) {
                Note2.mergeFolders(f, helper, maps.get(f.name));
            }
        }
    }

    /**
     * Counts every row of the user, deleted ones included. The raw SQL string names the folder
     * table directly instead of going through table.
     */
    public static int countByUser(long userId, GNotesDatabaseHelper helper) {
        Cursor cursor = null;
        try {
            String sql = "select count(*) from folder where "
                    + FolderColumn.user_id.name() + "=" + userId;
            cursor = helper.getWritableDatabase().rawQuery(sql, null);
            cursor.moveToFirst();
            return cursor.getInt(0);
        } finally {
            if (cursor != null) {
                cursor.close();
                cursor = null;
            }
        }
    }

    /**
     * Returns the smallest _order among all of the user's rows, deleted ones included. An
     * aggregate without GROUP BY yields one row even when the user has no folders, so -1 comes
     * back only for a null or empty cursor.
     */
    public static int minOrder(long userId, GNotesDatabaseHelper helper) {
        Cursor cursor = null;

        try {
            String where = FolderColumn.user_id.name() + " = ?";
            cursor = helper.getWritableDatabase().query(
                    table.getTableName(),
                    new String[] { String.format("min(%s)",
                            FolderColumn._order.name()) }, where,
                    new String[] { String.valueOf(userId) }, null, null, null);
            if (cursor == null) {
                return -1;
            }
            if (cursor.moveToFirst()) {
                return cursor.getInt(0);
            }
        } finally {
            if (cursor != null) {
                cursor.close();
                cursor = null;
            }
        }

        return -1;
    }

    /**
     * Field-by-field copy into a new instance, including count and the inherited sync fields.
     */
    public static Folder2 copy(Folder2 other) {
        Folder2 ret = new Folder2();

        ret.rowId = other.rowId;
        ret.sid = other.sid;
        ret.userId = other.userId;
        ret.name = other.name;
        ret.color = other.color;
        ret.folderType = other.folderType;
        ret.locked = other.locked;
        ret.order = other.order;
        ret.count = other.count;
        ret.sortType = other.sortType;

        ret.deleted = other.deleted;
        ret.modifiedTime = other.modifiedTime;
        ret.createdTime = other.createdTime;
        ret.status = other.status;
        ret.etag = other.etag;

        return ret;
    }

    /**
     * Variant of insert that keeps the caller's sync state. It writes etag and the object's own
     * status instead of 0, writes created_time only when positive, and never writes modified_time.
     * Like insert, it assigns a new sid when none is set and stores the new rowId on the passed
     * object.
     */
    public static Folder2 insertWithMetadata(Folder2 folder2,
            GNotesDatabaseHelper helper) {
        ContentValues values = new ContentValues();
        values.put(FolderColumn.user_id.name(), folder2.userId);
        values.put(FolderColumn.name.name(), folder2.name);
        values.put(FolderColumn.default_folder.name(), folder2.folderType);
        if (TextUtils.isEmpty(folder2.sid)) {
            folder2.sid = EmailAddressUtils.newId();
        }
        values.put(FolderColumn.sId.name(), folder2.sid);
        values.put(FolderColumn.color.name(), folder2.color);
        values.put(FolderColumn.is_lock.name(), folder2.locked ? 2L : 1L);
        values.put(FolderColumn._deleted.name(), folder2.deleted);
        values.put(FolderColumn._order.name(), folder2.order);
        values.put(FolderColumn.sort_type.name(), folder2.sortType);
        values.put(FolderColumn.etag.name(), folder2.etag);
        if (folder2.createdTime > 0) {
            values.put(FolderColumn.created_time.name(), folder2.createdTime);
        }
        values.put(FolderColumn._status.name(), folder2.status);

        folder2.rowId = table.insertRow(values, helper);
        return folder2;
    }

    /**
     * Variant of update that also writes etag and sid and stores the status unchanged instead of
     * reducing it to 0 or 1; it uses updateRowsRaw. The default flag is cleared across the user
     * first, for the same reason as in update.
     */
    public static boolean updateWithMetadata(Folder2 folder2,
            GNotesDatabaseHelper helper) {
        if (folder2.folderType == 1) {
            clearDefaultFolder(folder2.userId, helper);
        }
        ContentValues values = new ContentValues();
        values.put(FolderColumn.user_id.name(), folder2.userId);
        values.put(FolderColumn.name.name(), folder2.name);
        values.put(FolderColumn.color.name(), folder2.color);
        values.put(FolderColumn.default_folder.name(), folder2.folderType);
        values.put(FolderColumn.is_lock.name(), folder2.locked ? 2L : 1L);
        values.put(FolderColumn._order.name(), folder2.order);
        values.put(FolderColumn.sort_type.name(), folder2.sortType);
        String where = FolderColumn._id.name() + "=?";
        String[] whereArgs = new String[] { folder2.rowId + "" };
        values.put(FolderColumn.etag.name(), folder2.etag);
        values.put(FolderColumn.sId.name(), folder2.sid);
        values.put(FolderColumn._status.name(), folder2.status);
        int count = table.updateRowsRaw(values, where, whereArgs, helper);
        return count > 0;
    }

    /**
     * Moves the user's rows from status 2 to status 1 and leaves rows with any other status alone.
     * Afterwards those rows appear in queryModifiedFolders.
     */
    public static boolean resetPendingSync(long userId,
            GNotesDatabaseHelper helper) {
        ContentValues values = new ContentValues();
        values.put(FolderColumn._status.name(), 1);

        String where = FolderColumn._status.name() + "=? and "
                + FolderColumn.user_id.name() + "=?";
        String[] whereArgs = new String[] { "2", String.valueOf(userId) };

        int count = table.updateRows(values, where, whereArgs, helper);

        return count > 0;
    }

    /**
     * Sets status 2 on every row of the user, deleted ones included. This removes them all from
     * queryModifiedFolders and hasModifiedFolders until something writes another status.
     */
    public static boolean markSyncPending(long userId, GNotesDatabaseHelper helper) {
        ContentValues values = new ContentValues();
        values.put(FolderColumn._status.name(), 2);

        String where = FolderColumn.user_id.name() + "=?";
        String[] whereArgs = new String[] { String.valueOf(userId) };

        int count = table.updateRows(values, where, whereArgs, helper);

        return count > 0;
    }

    /**
     * Passes the status, deleted and etag columns to TableDef.deleteWithCondition, which decides
     * which rows are affected; no user filter is applied here.
     */
    public static void resetSyncFlags(GNotesDatabaseHelper helper) {
        table.deleteWithCondition(FolderColumn._status,
                FolderColumn._deleted, FolderColumn.etag, helper);
    }

    /**
     * Returns the user's rows whose status is not 2, in ascending _order. It calls queryList
     * directly, so soft-deleted rows are included, which is how rows marked by markDeleted are
     * returned.
     */
    public static List<Folder2> queryModifiedFolders(long userId,
            GNotesDatabaseHelper helper) {
        String where = FolderColumn.user_id.name() + "=? and "
                + FolderColumn._status.name() + "<>?";
        String[] whereArgs = new String[] { String.valueOf(userId), "2" };
        return queryList(where, whereArgs, helper);
    }

    /**
     * Keys the user's folders that have a sid by that sid, deleted rows included. If a sid
     * repeats, the row with the higher _order is kept.
     */
    public static HashMap<String, Folder2> querySyncIdMap(long userId,
            GNotesDatabaseHelper helper) {
        String where = FolderColumn.sId.name() + " NOT NULL and "
                + FolderColumn.user_id.name() + " =?";
        String[] whereArgs = new String[] { String.valueOf(userId) };
        HashMap<String, Folder2> maps = new HashMap<String, Folder2>();

        Cursor cursor = null;
        try {
            String orderBy = FolderColumn._order.name() + " asc";
            cursor = table.queryOrdered(where, whereArgs, orderBy, helper);
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                Folder2 f = fromCursor(helper, cursor);
                maps.put(f.sid, f);
                cursor.moveToNext();
            }
        } finally {
            if (cursor != null) {
                cursor.close();
                cursor = null;
            }
        }
        return maps;
    }

    /**
     * Same as querySyncIdMap but also requires a non-null etag, so it keeps only rows that have
     * had an etag stored, for example by updateEtag.
     */
    public static HashMap<String, Folder2> querySyncedMap(long userId,
            GNotesDatabaseHelper helper) {
        StringBuilder builder = new StringBuilder();
        builder.append(FolderColumn.user_id.name()).append(" = ? and ")
                .append(FolderColumn.sId.name()).append(" NOT NULL and ")
                .append(FolderColumn.etag.name()).append(" NOT NULL");
        String[] whereArgs = new String[] { String.valueOf(userId) };
        HashMap<String, Folder2> maps = new HashMap<String, Folder2>();

        Cursor cursor = null;
        try {
            String orderBy = FolderColumn._order.name() + " asc";
            cursor = table.queryOrdered(builder.toString(), whereArgs, orderBy,
                    helper);
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                Folder2 f = fromCursor(helper, cursor);
                maps.put(f.sid, f);
                cursor.moveToNext();
            }
        } finally {
            if (cursor != null) {
                cursor.close();
                cursor = null;
            }
        }
        return maps;
    }

    /**
     * Looks up the folder through findBySyncId, so an empty sid, another user's row or a deleted
     * row returns false. A found folder gets a fresh sid and status 0.
     */
    public static boolean regenerateSyncId(String sid, long userId,
            GNotesDatabaseHelper helper) {
        Folder2 folder2 = findBySyncId(sid, userId, helper);
        if (folder2 == null) {
            return false;
        }

        ContentValues values = new ContentValues();
        values.put(FolderColumn.sId.name(), EmailAddressUtils.newId());
        values.put(FolderColumn._status.name(), 0);

        String where = FolderColumn._id.name() + "=?";
        String[] whereArgs = new String[] { folder2.rowId + "" };

        int count = table.updateRows(values, where, whereArgs, helper);
        return count > 0;
    }

    /**
     * Stores the etag and status 2 on the row matching sid and user, whether deleted or not; an
     * empty sid does nothing. Status 2 keeps the row out of queryModifiedFolders.
     */
    public static void updateEtag(String etag, String sid, long userId,
            GNotesDatabaseHelper helper) {
        if (TextHelper.isAnyEmpty(new String[] { sid })) {
            return;
        }
        ContentValues values = new ContentValues();
        values.put(FolderColumn.etag.name(), etag);
        values.put(FolderColumn._status.name(), 2);

        String where = FolderColumn.sId.name() + " = ? and "
                + FolderColumn.user_id.name() + " = ?";
        String[] whereArgs = new String[] { sid, String.valueOf(userId) };
        table.updateRowsRaw(values, where, whereArgs, helper);
    }

    /**
     * Returns the non-deleted folder flagged default with the lowest _order, or null. More than
     * one folder can be flagged when setDefaultFolder was used.
     */
    public static Folder2 findDefaultFolder(long userId,
            GNotesDatabaseHelper helper) {
        String where = FolderColumn.default_folder.name() + " =?";
        String[] whereArgs = new String[] { "1" };
        List<Folder2> folders = queryFolders(userId, where, whereArgs, helper);
        return folders.isEmpty() ? null : folders.get(0);
    }

    /**
     * Also requires is_lock 1, the unlocked encoding, so a locked default folder yields null.
     */
    public static Folder2 findUnlockedDefaultFolder(long userId,
            GNotesDatabaseHelper helper) {
        String where = FolderColumn.default_folder.name() + " =? and "
                + FolderColumn.is_lock.name() + " = ?";
        String[] whereArgs = new String[] { "1", "1" };
        List<Folder2> folders = queryFolders(userId, where, whereArgs, helper);
        return folders.isEmpty() ? null : folders.get(0);
    }

    /**
     * First unlocked, non-deleted folder by ascending _order, or null when all are locked or the
     * user has none.
     */
    public static Folder2 findFirstUnlockedFolder(long userId,
            GNotesDatabaseHelper helper) {
        String[] whereArgs = new String[] { "1" };
        String where = FolderColumn.is_lock.name() + " = ?";
        List<Folder2> folders = queryFolders(userId, where, whereArgs, helper);
        return folders.isEmpty() ? null : folders.get(0);
    }

    /**
     * Writes the sort type and status 1; returns false when no row has this id.
     */
    public static boolean updateSortType(long rowId, int sortType,
            GNotesDatabaseHelper helper) {
        ContentValues values = new ContentValues();
        values.put(FolderColumn.sort_type.name(), sortType);
        values.put(FolderColumn._status.name(), 1);

        StringBuilder builder = new StringBuilder();
        builder.append(FolderColumn._id.name()).append(" = ?");
        String[] whereArgs = new String[] { String.valueOf(rowId) };

        int count = table.updateRows(values, builder.toString(), whereArgs,
                helper);
        return count > 0;
    }

    /**
     * Unlike updateSortType, the caller supplies the status instead of it being fixed at 1.
     */
    public static boolean updateOrder(long rowId, int order, int status,
            GNotesDatabaseHelper helper) {
        ContentValues values = new ContentValues();
        values.put(FolderColumn._order.name(), order);
        values.put(FolderColumn._status.name(), status);

        StringBuilder builder = new StringBuilder();
        builder.append(FolderColumn._id.name()).append(" = ?");
        String[] whereArgs = new String[] { String.valueOf(rowId) };

        int count = table.updateRows(values, builder.toString(), whereArgs,
                helper);
        return count > 0;
    }

    /**
     * Sets the default flag on the user's row with this sid without clearing it on other rows,
     * unlike update. An empty sid returns false without writing, and the status is not changed.
     */
    public static boolean setDefaultFolder(String sid, long userId,
            GNotesDatabaseHelper helper) {
        if (TextHelper.isAnyEmpty(new String[] { sid })) {
            return false;
        }
        ContentValues values = new ContentValues();
        values.put(FolderColumn.default_folder.name(), 1);

        StringBuilder builder = new StringBuilder();
        builder.append(FolderColumn.user_id.name()).append(" = ? and ")
                .append(FolderColumn.sId.name()).append(" = ?");
        String[] whereArgs = new String[] { String.valueOf(userId), sid };

        int count = table.updateRows(values, builder.toString(), whereArgs,
                helper);
        return count > 0;
    }

    /**
     * Sets only status 1, which brings the row into queryModifiedFolders and hasModifiedFolders.
     */
    public static boolean markModified(long rowId, GNotesDatabaseHelper helper) {
        ContentValues values = new ContentValues();
        values.put(FolderColumn._status.name(), 1);

        StringBuilder builder = new StringBuilder();
        builder.append(FolderColumn._id.name()).append(" = ?");
        String[] whereArgs = new String[] { String.valueOf(rowId) };

        int count = table.updateRows(values, builder.toString(), whereArgs,
                helper);
        return count > 0;
    }

    /**
     * Reads sort_type by row id alone, with no user or deleted filter. Falls back to 4, the
     * field's default, when the row is missing or the cursor is null.
     */
    public static int getSortType(long rowId, GNotesDatabaseHelper helper) {
        StringBuilder builder = new StringBuilder();
        builder.append(FolderColumn._id.name()).append(" = ? ");
        String[] whereArgs = new String[] { String.valueOf(rowId) };

        Cursor cursor = null;
        try {
            cursor = table.queryColumns(
                    new String[] { FolderColumn.sort_type.name() },
                    builder.toString(), whereArgs, helper);
            if (cursor == null || !cursor.moveToFirst()) {
                return 4;
            }
            return cursor.getInt(0);
        } finally {
            if (cursor != null) {
                cursor.close();
                cursor = null;
            }
        }
    }

    /**
     * Uses the same condition as queryModifiedFolders but only counts, so it builds no Folder2
     * objects and runs none of their per-row note-count queries.
     */
    public static boolean hasModifiedFolders(long userId,
            GNotesDatabaseHelper helper) {
        String where = FolderColumn.user_id.name() + "=? and "
                + FolderColumn._status.name() + "<>?";
        String[] whereArgs = new String[] { String.valueOf(userId), "2" };

        Cursor cursor = null;
        try {
            cursor = table.queryColumns(new String[] { "count(*)" },
                    where, whereArgs, helper);
            return cursor.moveToFirst() && cursor.getInt(0) > 0;
        } finally {
            if (cursor != null) {
                cursor.close();
                cursor = null;
            }
        }
    }

    /**
     * Replaces the row's sid and sets status 0, the same status regenerateSyncId writes.
     */
    public static void updateSyncId(long rowId, String sid,
            GNotesDatabaseHelper helper) {
        ContentValues values = new ContentValues();
        values.put(FolderColumn._status.name(), 0);
        values.put(FolderColumn.sId.name(), sid);

        String[] whereArgs = new String[] { String.valueOf(rowId) };
        table.updateRows(values, FolderColumn._id.name() + " = ?", whereArgs,
                helper);
    }

    /**
     * Appends super.toString() so the inherited sync fields are printed after the folder's own
     * fields.
     */
    @Override
    public final String toString() {
        return "Folder{id=" + rowId + ", userId=" + userId + ", name='" + name
                + "', color=" + color + ", type=" + folderType + ", isLock="
                + locked + ", order=" + order + ", count=" + count
                + ", sortType=" + sortType + "} " + super.toString();
    }

    /**
     * Returns the ids of every row of the user, deleted ones included; no ordering is requested
     * here.
     */
    public static List<Long> queryFolderIds(long userId,
            GNotesDatabaseHelper helper) {
        List<Long> ids = new ArrayList<Long>();

        StringBuilder builder = new StringBuilder();
        builder.append(FolderColumn.user_id.name()).append(" = ?");
        String[] whereArgs = new String[] { String.valueOf(userId) };

        Cursor cursor = null;
        try {
            cursor = table.queryColumns(
                    new String[] { FolderColumn._id.name() },
                    builder.toString(), whereArgs, helper);
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    ids.add(cursor.getLong(0));
                } while (cursor.moveToNext());
            }
        } finally {
            if (cursor != null) {
                cursor.close();
                cursor = null;
            }
        }
        return ids;
    }

    /**
     * Maps the names of the user's non-deleted folders to their _id. For a repeated name the row
     * read last wins, and since no ordering is requested, which row that is depends on the query.
     */
    public static Map<String, Long> queryNameIdMap(long userId,
            GNotesDatabaseHelper helper) {
        StringBuilder builder = new StringBuilder();
        builder.append(FolderColumn.user_id.name()).append(" = ? and ")
                .append(FolderColumn._deleted.name()).append(" = ?");
        String[] whereArgs = new String[] { String.valueOf(userId), "0" };
        Map<String, Long> maps = new HashMap<String, Long>();

        Cursor cursor = null;
        try {
            cursor = table.queryColumns(new String[] {
                    FolderColumn.name.name(), FolderColumn._id.name() },
                    builder.toString(), whereArgs, helper);
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    maps.put(cursor.getString(0), cursor.getLong(1));
                } while (cursor.moveToNext());
            }
        } finally {
            if (cursor != null) {
                cursor.close();
                cursor = null;
            }
        }
        return maps;
    }
}
