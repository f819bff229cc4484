package org.quadarix.gnotes.upgrade;

import android.content.ContentValues;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import org.quadarix.gnotes.GNotesApplication;
import org.quadarix.gnotes.analytics.AppLog;
import org.quadarix.gnotes.dao.NoteSyncDao;
import org.quadarix.gnotes.data.AttachmentColumn;
import org.quadarix.gnotes.data.ChecklistColumn;
import org.quadarix.gnotes.data.FolderColumn;
import org.quadarix.gnotes.data.NoteColumn;
import org.quadarix.gnotes.data.UserColumn;
import org.quadarix.gnotes.util.EmailAddressUtils;

public class DatabaseUpgrader {
    private static final String TAG = DatabaseUpgrader.class.getSimpleName();

    /**
     * The steps are not wrapped in a transaction here. Each update commits on its own unless the
     * caller has already opened one.
     */
    public final void upgrade(SQLiteDatabase db) {
        Cursor cursor = null;
        try {
            // Add column last_sync_time in User table
            cursor = db.rawQuery("PRAGMA table_info(User)", null);
            boolean existed = false;
            if (cursor.moveToFirst()) {
                do {
                    // Column 1 of each table_info row is the column name, and the scan stops at
                    // the first match.
                    String name = cursor.getString(1);
                    if (TextUtils.equals(name, UserColumn.last_sync_time.name())) {
                        existed = true;
                        AppLog.error(TAG, "UserField.last_sync_time existed");
                        break;
                    }
                } while (cursor.moveToNext());
            }
            // The add statement runs only when no row matched, which keeps this step repeatable on
            // a database that already has the column.
            if (!existed) {
                db.execSQL(UserColumn.ADD_LAST_SYNC_TIME_SQL);
            }
        } finally {
            // Closing in finally releases the cursor even when the query or the add statement
            // throws. The exception still propagates and stops the rest of the upgrade.
            if (cursor != null) {
                cursor.close();
            }
        }
        try {
            // The cursor variable is reused; the previous finally already closed it before this
            // reassignment.
            cursor = db.rawQuery("PRAGMA table_info(User)", null);
            boolean existed = false;
            if (cursor.moveToFirst()) {
                do {
                    String name = cursor.getString(1);
                    if (TextUtils.equals(name, UserColumn.remote_user_id.name())) {
                        existed = true;
                        AppLog.error(TAG, "UserField.remote_user_id existed");
                        break;
                    }
                } while (cursor.moveToNext());
            }
            if (!existed) {
                db.execSQL(UserColumn.ADD_REMOTE_USER_ID_SQL);
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        try {
            // Same scan on the folder table, this time for sort_type.
            cursor = db.rawQuery("PRAGMA table_info(folder)", null);
            boolean existed = false;
            if (cursor.moveToFirst()) {
                do {
                    String name = cursor.getString(1);
                    if (TextUtils.equals(name, FolderColumn.sort_type.name())) {
                        existed = true;
                        AppLog.error(TAG, "FolderField.sort_type existed");
                        break;
                    }
                } while (cursor.moveToNext());
            }
            if (!existed) {
                db.execSQL(FolderColumn.ADD_SORT_TYPE_SQL);
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        // Both calls run on every upgrade, after the column checks and before any rows are
        // rewritten.
        NoteSyncDao.noteSyncTable.ensureTable(db);
        NoteSyncDao.noteSyncTable.ensureIndexes(db);

        SharedPreferences spp = PreferenceManager.getDefaultSharedPreferences(GNotesApplication
                .getInstance());
        SharedPreferences.Editor editor = spp.edit();

        // Migrate sort pref value.
        switch (spp.getInt("sort_by", 4)) {
            // Legacy values 400 to 405 become 2, 4, 1, 3, 5 and 6, each committed at once. Any
            // other value, including the default 4 when the key is absent, is left alone, so a
            // second run writes nothing.
            case 400:
                editor.putInt("sort_by", 2).commit();
                break;
            case 401:
                editor.putInt("sort_by", 4).commit();
                break;
            case 402:
                editor.putInt("sort_by", 1).commit();
                break;
            case 403:
                editor.putInt("sort_by", 3).commit();
                break;
            case 404:
                editor.putInt("sort_by", 5).commit();
                break;
            case 405:
                editor.putInt("sort_by", 6).commit();
                break;
            default:
                break;
        }

        // A note whose local id fails the email-address check gets a new local id and a sid, and
        // its attachments and checklist items follow it. Any other note with a null or empty sid
        // only gets a sid derived from its current id.
        List<NoteRow> notes = findLoginType3Notes(db);
        for (NoteRow row : notes) {
            if (EmailAddressUtils.isNotEmailAddress(row.localId)) {
                // The sid is extracted from the newly built id, not from the old local id.
                String newLocalId = EmailAddressUtils.toEmailAddress(null);
                String sid = EmailAddressUtils.extractId(newLocalId);
                boolean updated = updateNoteIds(row.localId, newLocalId, sid, db);
                // Attachments and checklist items move only if the note update changed a row;
                // otherwise they keep pointing at the old note_id.
                if (updated) {
                    ContentValues values = new ContentValues();
                    values.put(AttachmentColumn.note_id.name(), newLocalId);
                    StringBuilder where = new StringBuilder();
                    where.append(AttachmentColumn.note_id.name()).append(" = ?");
                    String[] whereArgs = new String[]{
                            row.localId
                    };
                    // Every attachment whose note_id equals the old local id is repointed, with
                    // the old id passed as a bound argument.
                    db.update("attachment", values, where.toString(), whereArgs);

                    ContentValues checklists = new ContentValues();
                    checklists.put(ChecklistColumn.note_id.name(), newLocalId);
                    StringBuilder wc = new StringBuilder();
                    wc.append(ChecklistColumn.note_id.name()).append(" = ?");
                    String[] wcArgs = new String[]{
                            row.localId
                    };
                    db.update("checklist_item", checklists, wc.toString(), wcArgs);
                }
            } else if (TextUtils.isEmpty(row.sid)) {
                String sid = EmailAddressUtils.extractId(row.localId);
                updateNoteIds(row.localId, null, sid, db);
            }
        }
        // Each attachment with a NULL sId gets its own id from newId(), one update per row; three
        // such rows cause three updates.
        List<Long> attachments = findAttachmentIdsWithoutSid(db);
        for (long aid : attachments) {
            String sid = EmailAddressUtils.newId();
            ContentValues values = new ContentValues();
            values.put(AttachmentColumn.sId.name(), sid);
            StringBuilder where = new StringBuilder();
            where.append(AttachmentColumn._id.name()).append(" = ?");
            String[] whereArgs = new String[]{
                    String.valueOf(aid)
            };
            db.update("attachment", values, where.toString(), whereArgs);
        }

        // Check checklist without sid
        List<Long> checklists = findChecklistItemIdsWithoutSid(db);
        // Same per-row sid assignment for checklist items whose sid is NULL.
        for (long cid : checklists) {
            String sid = EmailAddressUtils.newId();
            ContentValues values = new ContentValues();
            values.put(ChecklistColumn.sid.name(), sid);
            StringBuilder where = new StringBuilder();
            where.append(ChecklistColumn._id.name()).append(" = ?");
            String[] whereArgs = new String[]{
                    String.valueOf(cid)
            };
            db.update("checklist_item", values, where.toString(), whereArgs);
        }
    }

    /**
     * Collects the _id of every checklist_item row whose sid is NULL. All ids are read and the
     * cursor closed before the caller runs any update against those rows.
     */
    private static List<Long> findChecklistItemIdsWithoutSid(SQLiteDatabase db) {
        List<Long> list = new ArrayList<Long>();
        StringBuilder where = new StringBuilder();
        where.append(ChecklistColumn.sid.name()).append(" IS NULL");
        Cursor cursor = null;
        try {
            cursor = db.query("checklist_item",
                    new String[]{
                            ChecklistColumn._id.name()
                    }, where.toString(), null, null, null, null);

            if (cursor != null && cursor.moveToFirst()) {
                do {
                    list.add(cursor.getLong(0));
                } while (cursor.moveToNext());
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return list;
    }

    /**
     * Same pattern as the checklist lookup, matching attachment rows on sId IS NULL.
     */
    private static List<Long> findAttachmentIdsWithoutSid(SQLiteDatabase db) {
        List<Long> list = new ArrayList<Long>();
        StringBuilder where = new StringBuilder();
        where.append(AttachmentColumn.sId.name()).append(" IS NULL");
        Cursor cursor = null;
        try {
            cursor = db.query("attachment",
                    new String[]{
                            AttachmentColumn._id.name()
                    }, where.toString(), null, null, null, null);

            if (cursor != null && cursor.moveToFirst()) {
                do {
                    list.add(cursor.getLong(0));
                } while (cursor.moveToNext());
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return list;
    }

    /**
     * Builds the update from whichever of newId and sid are non-empty and matches the note by its
     * current _id. It returns true only if at least one row was changed.
     */
    private static boolean updateNoteIds(String oldId, String newId, String sid,
            SQLiteDatabase db) {
        ContentValues values = new ContentValues();
        if (!TextUtils.isEmpty(newId)) {
            values.put(NoteColumn._id.name(), newId);
        }
        if (!TextUtils.isEmpty(sid)) {
            values.put(NoteColumn.sId.name(), sid);
        }
        StringBuilder where = new StringBuilder();
        where.append(NoteColumn._id.name()).append(" = ?");
        String[] whereArgs = new String[]{
                oldId
        };
        return (db.update("note", values, where.toString(), whereArgs) > 0);
    }

    /**
     * Reads _id and sId of every note whose user_id appears in a subquery of User rows with
     * login_type 3. The 3 is bound as a string argument.
     */
    private List<NoteRow> findLoginType3Notes(SQLiteDatabase db) {
        List<NoteRow> list = new ArrayList<NoteRow>();
        StringBuilder where = new StringBuilder();
        where.append(NoteColumn.user_id.name())
                .append(" IN (SELECT ")
                .append(UserColumn._id.name())
                .append(" FROM User WHERE ")
                .append(UserColumn.login_type.name())
                .append(" = ?)");
        String[] whereArgs = new String[]{
                "3"
        };
        Cursor cursor = null;
        try {
            cursor = db.query("note",
                    new String[]{
                            NoteColumn._id.name(), NoteColumn.sId.name()
                    }, where.toString(), whereArgs, null, null, null);
            // An empty result leaves the list empty, and the caller's loop then does nothing.
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    NoteRow row = new NoteRow();
                    row.localId = cursor.getString(0);
                    row.sid = cursor.getString(1);
                    list.add(row);
                } while (cursor.moveToNext());
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return list;
    }
}
