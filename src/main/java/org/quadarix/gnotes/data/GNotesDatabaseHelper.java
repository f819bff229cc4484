/*
 * Creates, opens and upgrades the app's SQLite database on top of SQLiteOpenHelper, at schema
 * version 31. onCreate builds every current table and seeds a default UserSetting row and
 * first-run preferences. onUpgrade first calls migrate, which runs each legacy step whose version
 * gate lies above the stored version, in ascending order; it then applies the newer steps and sets
 * preference flags for other code to act on. Most steps walk a cursor over old rows and rewrite
 * them with execSQL or insert, in their own transaction nested inside the one SQLiteOpenHelper
 * holds. accountUserIds is shared by the user-id steps so one address maps to one User row.
 */
package org.quadarix.gnotes.data;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.quadarix.gnotes.R;
import org.quadarix.gnotes.analytics.AppLog;
import org.quadarix.gnotes.analytics.FlurryWrapper;
import org.quadarix.gnotes.attachment.Attachment2;
import org.quadarix.gnotes.attachment.ChecklistItem;
import org.quadarix.gnotes.attachment.Folder2;
import org.quadarix.gnotes.attachment.HandWriteImage;
import org.quadarix.gnotes.attachment.Note2;
import org.quadarix.gnotes.attachment.Reminder;
import org.quadarix.gnotes.attachment.User;
import org.quadarix.gnotes.attachment.UserSetting;
import org.quadarix.gnotes.constants.Constants.FileType;
import org.quadarix.gnotes.constants.Constants.Kind;
import org.quadarix.gnotes.constants.FileConstants.AppFiles;
import org.quadarix.gnotes.dao.NoteSyncDao;
import org.quadarix.gnotes.dao.NoteTagDao;
import org.quadarix.gnotes.dao.TagDao;
import org.quadarix.gnotes.dao.UserInfoDao;
import org.quadarix.gnotes.files.FileUtils;
import org.quadarix.gnotes.model.NoteJsonUtils;
import org.quadarix.gnotes.model.NotesBookColumn;
import org.quadarix.gnotes.upgrade.DatabaseUpgrader;
import org.quadarix.gnotes.util.CommonUtils;
import org.quadarix.gnotes.util.DisplayUtils;
import org.quadarix.gnotes.util.EmailAddressUtils;
import org.quadarix.gnotes.util.TextHelper;
import org.quadarix.gnotes.xoauth.XOAuthOld;
import org.quadarix.widget.LockPatternUtils;

public final class GNotesDatabaseHelper extends SQLiteOpenHelper {
    /**
     * Used for preferences, string resources, analytics, the lock pattern check and the legacy
     * account reads during create and upgrade.
     */
    private Context context;
    /**
     * Maps an account email address to the User row id inserted for it, filled by addUserIdToNotes
     * and getOrCreateUserId. The Notes and NotesBooks passes check it first, so each address gets
     * one User row per helper instance instead of one per note or book.
     */
    private HashMap<String, Long> accountUserIds = new HashMap<String, Long>();

    /**
     * Names of the temporary tables that rebuild Notes and NotesBooks in addUserIdToNotes; each is
     * created, filled and dropped inside that step.
     */
    private final String notesBackupTable = "Notes_BAK";
    private final String notesBooksBackupTable = "NotesBooks_BAK";
    /**
     * Target Notes layout after the user_id step. The rebuild keeps only the columns named in
     * notesColumns, so old columns such as account do not survive it.
     */
    private final String notesTableSchema = " (_id TEXT NOT NULL, uId INTEGER primary key autoincrement, user_id INTEGER NOT NULL DEFAULT 0, sId , notesBooksId INTEGER, notesType INTEGER, notes, notesForSearch, location, isAttach INTEGER, reminderTime INTEGER NOT NULL DEFAULT 0, repeatFlag INTEGER NOT NULL DEFAULT 0, createdTime INTEGER, modifyTime INTEGER, _deleted INTEGER NOT NULL DEFAULT 0, _status INTEGER not null DEFAULT 0) ";
    /**
     * Columns copied from the old Notes to the rebuilt one, named on both sides of the copy.
     * repeatFlag is in the schema but not in this list, so copied rows take its default of 0.
     */
    private final String notesColumns = "_id, uId, user_id, sId, notesBooksId, notesType, notes, notesForSearch, location, isAttach, reminderTime, createdTime, modifyTime, _deleted, _status";
    /**
     * Target NotesBooks layout. Its column order must match notesBooksColumns, because the
     * NotesBooks copy in addUserIdToNotes inserts without a column list and relies on position.
     */
    private final String notesBooksTableSchema = " (" + NotesBookColumn._id + " INTEGER primary key autoincrement, "
            + NotesBookColumn.user_id + " INTEGER NOT NULL DEFAULT 0, " + NotesBookColumn.name + ", "
            + NotesBookColumn.sId + ", " + NotesBookColumn.color + " INTEGER, "
            + NotesBookColumn.bookType + " INTEGER NOT NULL DEFAULT 0, isLock INTEGER NOT NULL DEFAULT 1, "
            + NotesBookColumn.displayMode + " INTEGER, _order INTEGER NOT NULL DEFAULT -1, "
            + NotesBookColumn.modifyTime + " INTEGER, " + NotesBookColumn.createdTime + " INTEGER, "
            + NotesBookColumn._deleted + " INTEGER NOT NULL DEFAULT 0,  _status INTEGER not null DEFAULT 0) ";
    /**
     * The same thirteen columns in the same order as notesBooksTableSchema, used for the
     * positional copy into and out of NotesBooks_BAK.
     */
    private final String notesBooksColumns = " " + NotesBookColumn._id + ", " + NotesBookColumn.user_id + ", "
            + NotesBookColumn.name + ", " + NotesBookColumn.sId + ", " + NotesBookColumn.color
            + ", " + NotesBookColumn.bookType + ", " + NotesBookColumn.isLock + ", "
            + NotesBookColumn.displayMode + ", " + NotesBookColumn._order + ","
            + NotesBookColumn.modifyTime + ", " + NotesBookColumn.createdTime + ", "
            + NotesBookColumn._deleted + ", " + NotesBookColumn._status + " ";
    /**
     * Twelve folder columns filled by migrateToStructuredTables. They pair by position with
     * notesBooksSelectColumns, so bookType lands in default_folder, isLock in is_lock and
     * modifyTime in modified_time. folder _id is not listed, so the NotesBooks _id is not copied
     * into it.
     */
    private final String folderInsertColumns = " (" + FolderColumn.user_id + ", " + FolderColumn.name + ", "
            + FolderColumn.sId + ", " + FolderColumn.color + ", " + FolderColumn.default_folder + ", "
            + FolderColumn.is_lock + ", " + FolderColumn.display_mode + ", " + FolderColumn._order + ","
            + FolderColumn.modified_time + ", " + FolderColumn.created_time
            + ", " + FolderColumn._deleted + ", " + FolderColumn._status + ") ";
    /**
     * The NotesBooks side of the folder copy: every NotesBooks column except _id, in the order
     * that matches folderInsertColumns one to one.
     */
    private final String notesBooksSelectColumns = " " + NotesBookColumn.user_id + ", " + NotesBookColumn.name + ", "
            + NotesBookColumn.sId + ", " + NotesBookColumn.color + ", "
            + NotesBookColumn.bookType + ", " + NotesBookColumn.isLock + ", "
            + NotesBookColumn.displayMode + ", " + NotesBookColumn._order + ","
            + NotesBookColumn.modifyTime + ", " + NotesBookColumn.createdTime + ", "
            + NotesBookColumn._deleted + ", " + NotesBookColumn._status + " ";

    /**
     * Opens the database file "gnotes" with the default cursor factory. When an installed database
     * reports a version below 31, SQLiteOpenHelper calls onUpgrade with that old version, so
     * raising this number needs a matching gated step there.
     */
    public GNotesDatabaseHelper(Context context) {
        super(context, "gnotes", null, 31);
        this.context = context;
    }

    /**
     * Called only for a brand-new database. Each table is dropped before it is created, so the
     * result has the current layout even if a table of that name already exists. No migration step
     * runs here, so the flags that onUpgrade sets for old data stay unset.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        Folder2.table.dropTable(db);
        Folder2.table.createTable(db);
        Attachment2.table.dropTable(db);
        Attachment2.table.createTable(db);
        Note2.table.dropTable(db);
        Note2.table.createTable(db);
        ChecklistItem.TABLE.dropTable(db);
        ChecklistItem.TABLE.createTable(db);
        HandWriteImage.handWriteTable.dropTable(db);
        HandWriteImage.handWriteTable.createTable(db);
        UserSetting.userSettingTable.dropTable(db);
        UserSetting.userSettingTable.createTable(db);
        User.userTable.dropTable(db);
        User.userTable.createTable(db);
        Reminder.reminderTable.dropTable(db);
        Reminder.reminderTable.createTable(db);
        TagDao.tagTable.dropTable(db);
        TagDao.tagTable.createTable(db);
        UserInfoDao.userInfoTable.dropTable(db);
        UserInfoDao.userInfoTable.createTable(db);
        NoteTagDao.noteTagTable.dropTable(db);
        NoteTagDao.noteTagTable.createTable(db);
        NoteSyncDao.noteSyncTable.dropTable(db);
        NoteSyncDao.noteSyncTable.createTable(db);

        // Add default user setting.
        ContentValues values = new ContentValues();
        // The single default UserSetting row gets lockType 1, the value migrate also writes when
        // no lock pattern is enabled; its created and modified times are both now.
        values.put(LockColumn.lockType.name(), 1);
        values.put(LockColumn.createdTime.name(), System.currentTimeMillis());
        values.put(LockColumn.modifyTime.name(), System.currentTimeMillis());
        db.insert("UserSetting", null, values);

        // save default value to preference
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        // current_book_id 0 and the two timestamps start the fresh install. db_initialize true and
        // realter_role false are exactly the values onOpen tests, so its version 16 branch does
        // nothing for a database made here.
        editor.putLong("current_book_id", 0L);
        editor.putLong("the_time", System.currentTimeMillis());
        editor.putLong("install_time", System.currentTimeMillis());
        editor.putBoolean("db_initialize", true);
        editor.putBoolean("realter_role", false);
        editor.apply();

        Map<String, String> dimensions;
        // Opens an analytics session, reports the default value of four settings as one event each
        // with its own dimensions map, and closes the session.
        FlurryWrapper.startFlurry(context);
        dimensions = new HashMap<String, String>();
        dimensions.put("setting_image_size", "2");
        FlurryWrapper.logEvent(context, "setting_image_size", dimensions);
        dimensions = new HashMap<String, String>();
        dimensions.put("list_view_type", "GridView");
        FlurryWrapper.logEvent(context, "list_view_type", dimensions);
        dimensions = new HashMap<String, String>();
        dimensions.put("font_scale", "Medium");
        FlurryWrapper.logEvent(context, "font_scale", dimensions);
        dimensions = new HashMap<String, String>();
        dimensions.put("lock_enable", "false");
        FlurryWrapper.logEvent(context, "lock_enable", dimensions);
        FlurryWrapper.stopFlurry(context);
    }

    /**
     * Runs the mapper against this helper inside one transaction on the writable database and
     * returns its result. The transaction is marked successful only after map returns normally; if
     * map throws, endTransaction in the finally block rolls back every write it made and the
     * exception reaches the caller. SQLiteOpenHelper caches the writable database, so all three
     * getWritableDatabase calls reach the same connection.
     */
    public <T> T runInTransaction(RowMapper<T> mapper) {
        getWritableDatabase().beginTransaction();
        try {
            T t = mapper.map(this);
            getWritableDatabase().setTransactionSuccessful();
            return t;
        } finally {
            getWritableDatabase().endTransaction();
        }
    }

    /**
     * SQLiteOpenHelper calls this after any create or upgrade. For a database at version 16 whose
     * preferences lack db_initialize and do not hold realter_role false (it reads as true when
     * missing), it sets need_db_update with db_oldversion 15 and clears realter_role, so these
     * flags are written at most once.
     */
    @Override
    public void onOpen(SQLiteDatabase db) {
        super.onOpen(db);
        int version = db.getVersion();
        if (version == 16) {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);

            boolean db_initialize = prefs.getBoolean("db_initialize", false);
            boolean realter_role = prefs.getBoolean("realter_role", true);
            if (!db_initialize && realter_role) {
                SharedPreferences.Editor editor = prefs.edit();
                editor.putBoolean("need_db_update", true);
                editor.putInt("db_oldversion", 15);
                editor.putBoolean("realter_role", false);
                editor.apply();
            }
        }
    }

    /**
     * migrate runs first and covers every step up to version 23; the gates below cover later
     * versions. Each gate tests only the old version, so an upgrade from 10 runs every step from
     * 11 on in order. Example: oldVersion 26 finds nothing to do in migrate, skips the <25 and <28
     * blocks, then runs the <29, <30 and <31 blocks.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        migrate(db, oldVersion);

        // Versions below 25 only record flags here: need_db_update and db_oldversion ask other
        // code to finish the upgrade. Each preference edit is applied on its own.
        if (oldVersion < 25) {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
            prefs.edit().putBoolean("need_db_update", true).apply();
            prefs.edit().putInt("db_oldversion", oldVersion).apply();
            // Versions up to 15 get realter_role false, which also keeps onOpen's version 16
            // branch from raising the flags again.
            if (oldVersion <= 15) {
                prefs.edit().putBoolean("realter_role", false).apply();
            }
            // Only a database leaving exactly version 23 clears the thumbnail cache, through a
            // task given this helper and the context.
            if (oldVersion == 23) {
                new ClearThumbCacheTask(this, context).execute();
            }
            if (oldVersion < 25) {
                prefs.edit().putBoolean("check_xauth_and_update", true).apply();
            }
        }
        // DatabaseUpgrader works on the same db handle, so its changes join the upgrade
        // transaction after all of migrate's steps.
        if (oldVersion < 28) {
            DatabaseUpgrader dbUpgrader = new DatabaseUpgrader();
            dbUpgrader.upgrade(db);
        }
        if (oldVersion < 29) {
            removeSyncCheckpointPrefs();
        }
        // The user info table is dropped and recreated empty rather than altered, so any rows it
        // held are gone after this step.
        if (oldVersion < 30) {
            UserInfoDao.userInfoTable.dropTable(db);
            UserInfoDao.userInfoTable.createTable(db);

            // The theme preference becomes per user.
            long userId = getActiveUserId(db);
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
            String key = "prefkey_theme";
            String theme = prefs.getString(key, "0");
            // Example: active user id 7 and stored theme "2" give a new key "prefkey_theme_7"
            // holding "2". With no user at activity 1, getActiveUserId returns 0 and the key
            // becomes "prefkey_theme_0". The default "0" is not copied, and the shared key itself
            // is left in place.
            if (!TextUtils.equals(theme, "0")) {
                prefs.edit().putString(key + "_" + userId, theme).apply();
            }
        }
        if (oldVersion < 31) {
            // Both link tables are recreated empty, so existing note-tag links and note sync rows
            // are discarded, and the sync checkpoint preferences are removed again as for versions
            // below 29.
            NoteTagDao.noteTagTable.dropTable(db);
            NoteTagDao.noteTagTable.createTable(db);
            NoteSyncDao.noteSyncTable.dropTable(db);
            NoteSyncDao.noteSyncTable.createTable(db);
            // The tags these links point to need their table too; onCreate is the only other
            // place that makes it.
            TagDao.tagTable.ensureTable(db);

            removeSyncCheckpointPrefs();
        }
    }

    /**
     * Deletes every preference whose key contains "prefkey_sync_checkpoint" anywhere, so keys with
     * any text before or after it go too. Keys are read from the map getAll returned and removed
     * through a new editor each time; the map itself is never changed. A null or empty map removes
     * nothing.
     */
    private void removeSyncCheckpointPrefs() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        Map<String, ?> all = prefs.getAll();
        if (all != null && !all.isEmpty()) {
            for (String key : all.keySet()) {
                if (TextHelper.contains(key, "prefkey_sync_checkpoint")) {
                    prefs.edit().remove(key).apply();
                }
            }
        }
    }

    /**
     * Applies the legacy steps up to version 23 in ascending order. Each block runs when
     * oldVersion is below its target, so an older database passes through every later block and
     * may rely on tables earlier blocks made. Some blocks also test a lower bound, because for
     * older databases the table their ALTER targets is created fresh, with the column, by an
     * earlier block.
     */
    public void migrate(SQLiteDatabase db, int oldVersion) {
        // The attachment directory in external storage moves from GNotes to .GNotes; the boolean
        // result of renameTo is not checked. Stored paths are rewritten to match below.
        if (oldVersion < 2) {
            File oldAttachmentDirectory = new File(Environment.getExternalStorageDirectory(),
                    "/GNotes");

            File newAttachmentDirectory = new File(Environment.getExternalStorageDirectory(),
                    "/.GNotes/");
            if (oldAttachmentDirectory.exists()) {
                oldAttachmentDirectory.renameTo(newAttachmentDirectory);
            }

            db.beginTransaction();
            Cursor cursor = null;
            try {
                // Rows are read newest first; only rows with a non-empty filePath are updated,
                // each matched by its _id.
                cursor = db.query("Attachments", new String[] {
                        "_id", "filePath"
                }, null, null, null, null, "createdTime desc");

                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    long id = cursor.getLong(cursor.getColumnIndex("_id"));
                    String path = cursor.getString(cursor.getColumnIndex("filePath"));
                    if (!TextUtils.isEmpty(path)) {
                        // replaceAll treats its first argument as a regular expression and
                        // rewrites every occurrence, e.g. "/sd/GNotes/a.png" becomes
                        // "/sd/.GNotes/a.png"; a file name that also contains GNotes is rewritten
                        // the same way.
                        path = path.replaceAll("GNotes", ".GNotes");
                        String whereClause = "_id = ?";
                        String[] whereArgs = new String[] {
                                String.valueOf(id)
                        };
                        ContentValues values = new ContentValues();
                        values.put("filePath", path);
                        db.update("Attachments", values, whereClause, whereArgs);
                    }
                    cursor.moveToNext();
                }
                db.setTransactionSuccessful();
                db.endTransaction();
            } catch (Exception e) {
                AppLog.error("GNotesDBHelper", e.getMessage(), e);
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }

        if (oldVersion < 3) {
            db.beginTransaction();
            // location is added with no declared type, so SQLite gives it no type affinity and
            // stores values as they come.
            db.execSQL("alter table Notes add location ");
            db.setTransactionSuccessful();
            db.endTransaction();
        }

        // Below version 4 NotesBooks is replaced by a table built from every NotesBookColumn
        // value, so it already has displayMode, _order, isLock and user_id; that is why the later
        // steps adding those columns check the old version. Every existing note is then placed in
        // book 0.
        if (oldVersion < 4) {
            db.beginTransaction();

            TableDef tableDef = new TableDef("NotesBooks", NotesBookColumn.values(),
                    NotesBookColumn.modifyTime, NotesBookColumn.createdTime);
            tableDef.dropTable(db);
            tableDef.createTable(db);

            db.execSQL("alter table Notes add notesBooksId INTEGER ");
            db.execSQL("update Notes set notesBooksId = 0");
            db.setTransactionSuccessful();
            db.endTransaction();
        }

        // Only a database at exactly version 4 has a NotesBooks table without these two columns.
        // _order starts as each book's _id, so books keep sorting in _id order.
        if (oldVersion == 4) {
            db.beginTransaction();
            db.execSQL("alter table NotesBooks add displayMode INTEGER ");
            db.execSQL("alter table NotesBooks add _order INTEGER ");
            db.execSQL("update NotesBooks set _order = _id");
            db.setTransactionSuccessful();
            db.endTransaction();
        }

        if (oldVersion < 6) {
            addNotesTypeColumn(db);
        }

        if (oldVersion < 7) {
            fixDefaultFolderAndPaths(db);
        }
        if (oldVersion < 8) {
            // From version 4 on, NotesBooks lacks isLock and gets it with default 1; older
            // versions received it in the version 4 rebuild.
            if (oldVersion >= 4) {
                db.beginTransaction();
                db.execSQL("alter table NotesBooks add isLock INTEGER NOT NULL DEFAULT 1");
                db.execSQL("update NotesBooks set isLock = 1");

                db.setTransactionSuccessful();
                db.endTransaction();
            }

            fixAttachmentRemarks(db);

            // UserSetting is rebuilt with one row whose lockType is 2 when a lock pattern is
            // enabled on this device and 1 otherwise.
            UserSetting.userSettingTable.dropTable(db);
            UserSetting.userSettingTable.createTable(db);
            ContentValues values = new ContentValues();
            int lockType = new LockPatternUtils(context).isLockPatternEnabled() ? 2 : 1;
            values.put(LockColumn.lockType.name(), lockType);
            values.put(LockColumn.createdTime.name(), System.currentTimeMillis());
            values.put(LockColumn.modifyTime.name(), System.currentTimeMillis());
            db.insert("UserSetting", null, values);
        }

        if (oldVersion < 9) {
            // oldVersion decides how NotesBooks receives its user_id inside addUserIdToNotes.
            addUserIdToNotes(db, oldVersion);
        }

        if (oldVersion < 10) {
            // Handwriting image paths are made relative to external storage, need_structuring is
            // set for other code to act on, and every NotesBooks row gets a new random sId.
            escapeHandWritePaths(db);

            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
            prefs.edit().putBoolean("need_structuring", true).apply();

            assignNotesBookSids(db);
        }

        if (oldVersion < 11) {
            // Books and notes of users with an empty userName are reassigned to the current user.
            removeNamelessUsers(db);
        }

        if (oldVersion < 12) {
            // Version 12 introduces folder, attachment, note and checklist_item. They are created
            // empty and then filled from the old Attachments, NotesBooks and Notes tables, which
            // stay in place.
            Folder2.table.dropTable(db);
            Folder2.table.createTable(db);
            Attachment2.table.dropTable(db);
            Attachment2.table.createTable(db);
            Note2.table.dropTable(db);
            Note2.table.createTable(db);
            ChecklistItem.TABLE.dropTable(db);
            ChecklistItem.TABLE.createTable(db);
            migrateToStructuredTables(db);
        }

        if (oldVersion < 19) {
            // Versions 12 to 18 have the structured tables without these columns, so they are
            // added here; older versions just got those tables at the version 12 step. Each ALTER
            // helper tolerates a column that already exists.
            if (oldVersion >= 12) {
                addRoleColumn(db);
                addSharedCountColumn(db);
                addAttachmentUserId(db);
                addAttachmentUpDown(db);
            }
            // migrateAttachmentStatus resolves files and owners under the current note ids before
            // fixNoteSids may rename notes. The rename flag is set only when fixNoteSids reports a
            // change, since migrateAttachmentStatus finds files in a directory chosen by note id.
            migrateAttachmentStatus(db);
            if (fixNoteSids(db)) {
                SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
                prefs.edit().putBoolean("need_rename_attachment_path", true).apply();
            }
            fixFolderSids(db);
            fixChecklistUserIds(db);

            // With a single active remote user, data without an owner goes to that user.
            List<User> users = loadUsers(db);
            // Example: a single User row with id 5, activity 1 and hasRemoteLogin true; every
            // attachment, checklist item, note and folder with user_id 0 becomes 5. With zero or
            // several users nothing changes. userId is a long, so it needs no quoting in the SQL
            // text.
            if (users.size() == 1) {
                User user = users.get(0);
                if (user.activity == 1 && user.hasRemoteLogin()) {
                    long userId = user.id;
                    db.beginTransaction();
                    db.execSQL("update attachment set " +
                            AttachmentColumn.user_id + " = " + userId + " where " +
                            AttachmentColumn.user_id + " = 0");
                    db.execSQL("update checklist_item set " +
                            ChecklistColumn.user_id + " = " + userId + " where " +
                            ChecklistColumn.user_id + " = 0");
                    db.execSQL("update note set " +
                            NoteColumn.user_id + " = " + userId + " where " +
                            NoteColumn.user_id + " = 0");
                    db.execSQL("update folder set " +
                            FolderColumn.user_id + " = " + userId + " where " +
                            FolderColumn.user_id + " = 0");

                    db.setTransactionSuccessful();
                    db.endTransaction();
                }
            }
        }
        if (oldVersion < 20) {
            // Folders whose sId has neither accepted format get a new one; see
            // repairInvalidFolders.
            repairInvalidFolders(db);
        }
        if (oldVersion < 21) {
            // The reminder table is recreated. note has existed only since version 12, so older
            // versions got it fresh from that step and only versions 12 and up need the alarm
            // columns added.
            Reminder.reminderTable.dropTable(db);
            Reminder.reminderTable.createTable(db);
            if (12 <= oldVersion) {
                addAlarmColumns(db);
            }
        }
        // The lower bound limits these columns to databases whose note and checklist_item tables
        // were not created during this upgrade.
        if (12 <= oldVersion && oldVersion < 22) {
            addContentOldColumns(db);
        }
        if (oldVersion < 23) {
            // Every version below 23 gets last_sync_time on the user table.
            addLastSyncTimeColumn(db);
        }
    }

    /**
     * Returns the _id of the first User row with activity 1, or 0 when there is none. The query
     * has no ORDER BY, so with several active rows SQLite decides which comes first. The cursor is
     * closed on every path.
     */
    private static long getActiveUserId(SQLiteDatabase db) {
        String selection = UserColumn.activity.name() + " = ?";
        String[] selectionArgs = {
                "1"
        };
        Cursor userCursor = null;
        try {
            userCursor = db.query("User",
                    new String[] {
                            UserColumn._id.name()
                    }, selection, selectionArgs, null, null, null);
            if (userCursor != null && userCursor.moveToFirst()) {
                return userCursor.getLong(0);
            }
        } finally {
            if (userCursor != null) {
                userCursor.close();
            }
        }
        return 0;
    }

    /**
     * Reads id, activity and login_type of every User row into new User objects, in the order
     * SQLite returns them; an empty table gives an empty list.
     */
    private static List<User> loadUsers(SQLiteDatabase db) {
        Cursor cursor = null;
        String sql = "select " + UserColumn._id + "," + UserColumn.activity + "," +
                UserColumn.login_type + " from User";

        List<User> users = new ArrayList<User>();
        try {
            cursor = db.rawQuery(sql, null);
            for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
                User u = new User();
                u.id = cursor.getLong(cursor.getColumnIndex(UserColumn._id.name()));
                u.activity = cursor.getInt(cursor.getColumnIndex(UserColumn.activity.name()));
                u.loginType = cursor.getInt(cursor.getColumnIndex(UserColumn.login_type.name()));
                users.add(u);
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return users;
    }

    /**
     * Gives each checklist item the user_id of the note it belongs to. Only rows whose stored
     * value differs are updated; an item whose note is missing gets 0, because getUserIdForNote
     * falls back to 0. It runs in the upgrade transaction without one of its own.
     */
    private static void fixChecklistUserIds(SQLiteDatabase db) {
        Cursor cursor = null;
        String sql = "select " + ChecklistColumn._id + "," + ChecklistColumn.user_id + "," +
                ChecklistColumn.note_id + " from checklist_item";

        try {
            cursor = db.rawQuery(sql, null);
            for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
                long id = cursor.getLong(cursor.getColumnIndex(ChecklistColumn._id.name()));
                long userId = cursor.getLong(cursor.getColumnIndex(ChecklistColumn.user_id.name()));
                String noteId = cursor.getString(cursor.getColumnIndex(ChecklistColumn.note_id.name()));

                long realUserId = getUserIdForNote(db, noteId);
                if (userId != realUserId) {
                    db.execSQL("update checklist_item set "
                            + ChecklistColumn.user_id + "=" + realUserId + " where "
                            + ChecklistColumn._id + "=" + id);
                }
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Adds notesType and fills it per note with the type NoteJsonUtils derives from the notes
     * JSON. The ALTER runs before the cursor opens so the updates can set the new column; the id
     * is quoted because Notes._id holds text.
     */
    private static void addNotesTypeColumn(SQLiteDatabase db) {
        db.beginTransaction();
        db.execSQL("alter table Notes add notesType INTEGER");
        Cursor cursor = null;
        try {
            cursor = db.query("Notes", null, null, null, null, null, " uId asc");
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                int noteType = NoteJsonUtils.getNoteType(cursor.getString(cursor
                        .getColumnIndex("notes")));
                String id = cursor.getString(cursor.getColumnIndex("_id"));
                String sql = "update Notes set notesType = "
                        + noteType
                        + " where _id= '"
                        + id + "'";

                db.execSQL(sql);
                cursor.moveToNext();
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        db.setTransactionSuccessful();
        db.endTransaction();
    }

    /**
     * Renames every book with bookType 1 to the localized default folder name, then strips the
     * external storage prefix from each attachment filePath. Example with storage "/sd":
     * "/sd/.GNotes/a.jpg" becomes "/.GNotes/a.jpg"; a path not starting with the prefix is written
     * back unchanged.
     */
    private void fixDefaultFolderAndPaths(SQLiteDatabase db) {
        db.beginTransaction();
        // The name sits in double quotes inside the SQL text; SQLite reads a double-quoted token
        // that names no column as a string.
        String sql = "update NotesBooks set name = \""
                + context.getString(R.string.notesbooks_default_folder)
                + "\" where bookType = 1";
        db.execSQL(sql);
        Cursor cursor = null;
        try {
            cursor = db.query("Attachments", null, null, null, null, null, "_id asc");
            cursor.moveToFirst();
            String prefix = "" + Environment.getExternalStorageDirectory();
            String relativePath = "";
            while (!cursor.isAfterLast()) {
                long id = cursor.getLong(cursor.getColumnIndex("_id"));
                String filePath = cursor.getString(cursor.getColumnIndex("filePath"));

                relativePath = filePath;
                // Once startsWith is true the length check always holds. File.toString has no
                // trailing separator, so the substring keeps the slash that follows the prefix.
                if (filePath.startsWith(prefix) && filePath.length() >= prefix.length()) {
                    relativePath = filePath.substring(prefix.length(), filePath.length());
                }

                String sqlStr = "update Attachments set filePath = '"
                        + TextHelper.escapeSqlQuotes(relativePath)
                        + "' where _id = "
                        + id;

                db.execSQL(sqlStr);
                cursor.moveToNext();
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        db.setTransactionSuccessful();
        db.endTransaction();
    }

    /**
     * Turns each attachment's free-text remarks into a small JSON string, and for rows typed OTHER
     * infers fileType from the file path first. Video and voice remarks become a duration in
     * milliseconds; any other remark is kept under file_name.
     */
    private static void fixAttachmentRemarks(SQLiteDatabase db) {
        db.beginTransaction();

        Cursor cursor = null;
        try {
            cursor = db.query("Attachments", null, null, null, null, null, "_id asc");
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                long id = cursor.getLong(cursor.getColumnIndex("_id"));
                String remark = cursor.getString(cursor.getColumnIndex("remarks"));

                int type = cursor.getInt(cursor.getColumnIndex("fileType"));
                if (type == FileType.OTHER.value()) {
                    String filePath = cursor.getString(cursor.getColumnIndex("filePath"));
                    FileType fileType = FileUtils.getFileType(filePath);
                    type = fileType.value();
                }

                String description;
                // Example: a voice remark "1:02:03" splits into three parts and gives 1*3600000 +
                // 2*60000 + 3*1000 = 3723000, stored as player_duration "3723000". A remark that
                // does not split into exactly three parts gives 0.
                if (type == FileType.VIDEO.value() || type == FileType.VOICE.value()) {
                    // Remarks of media hold the duration as "h:m:s".
                    long duration = 0;
                    String[] times = remark.split(":");
                    if (times.length == 3) {
                        duration = DisplayUtils.parseIntSafely(times[0]) * 60 * 60 * 1000
                                + DisplayUtils.parseIntSafely(times[1]) * 60 * 1000;
                        duration += DisplayUtils.parseIntSafely(times[2]) * 1000;
                    }
                    description = CommonUtils.toJsonString("player_duration",
                            String.valueOf(duration));
                } else {
                    description = CommonUtils.toJsonString("file_name", remark);
                }
                // fileType is written back as the possibly inferred value, so later steps see a
                // concrete type instead of OTHER wherever the path allowed it.
                String sql = "update Attachments set remarks = '"
                        + TextHelper.escapeSqlQuotes(description)
                        + "', fileType= '"
                        + type + "' where _id = '"
                        + id + "'";
                db.execSQL(sql);
                cursor.moveToNext();
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        db.setTransactionSuccessful();
        db.endTransaction();
    }

    /**
     * Introduces users. The User table is recreated, the legacy signed-in account becomes a User
     * row whose id is saved as current_user_id, and every note and book gets the user_id matching
     * its account address, with an inactive User inserted for each unknown address. Notes and
     * NotesBooks are then rebuilt without the account column. All of it runs in one transaction.
     */
    private void addUserIdToNotes(SQLiteDatabase db, int oldVersion) {
        User.userTable.dropTable(db);
        User.userTable.createTable(db);

        db.beginTransaction();

        db.execSQL("alter table Notes add user_id INTEGER NOT NULL DEFAULT 0");

        String account = XOAuthOld.getCurrentAccountName(context);
        if (!TextUtils.isEmpty(account)) {
            ContentValues values = new ContentValues();
            if (XOAuthOld.useXOAuth(context)) {
                String username = XOAuthOld.getOauthUsername(context);
                values.put(UserColumn.userName.name(), username);
                String domain = "";
                if (!TextUtils.isEmpty(username)) {
                    String[] parts = username.split("@");
                    if (parts.length == 2) {
                        domain = parts[1];
                    }
                }
                values.put(UserColumn.domain.name(), domain);
                values.put(UserColumn.access_token.name(), XOAuthOld.getOauthToken(context));
                values.put(UserColumn.token_secret.name(),
                        XOAuthOld.getOauthTokenSecret(context));
                values.put(UserColumn.login_type.name(), 2);
                values.put(UserColumn.activity.name(),
                        XOAuthOld.getConnected(context) ? 1 : 2);
            } else {
                String username = XOAuthOld.getImapUsername(context);
                String password = XOAuthOld.getImapPassword(context);
                values.put(UserColumn.userName.name(), username);
                values.put(UserColumn.password.name(), password);
                String domain = "";
                if (!TextUtils.isEmpty(username)) {
                    String[] parts = username.split("@");
                    if (parts.length == 2) {
                        domain = parts[1];
                    }
                }
                values.put(UserColumn.domain.name(), domain);
                values.put(UserColumn.login_type.name(), 1);
                if (TextUtils.isEmpty(username) || TextUtils.isEmpty(password)) {
                    values.put(UserColumn.activity.name(), 2);
                } else {
                    values.put(UserColumn.activity.name(), 1);
                }
            }

            long id = db.insert("User", null, values);
            // Keyed by the legacy account name, so notes and books whose account equals it reuse
            // this row instead of inserting another.
            accountUserIds.put(account, id);
            PreferenceManager.getDefaultSharedPreferences(context).edit()
                    .putLong("current_user_id", id)
                    .apply();
        }

        Cursor cursor = null;
        try {
            // Ordering by account groups rows of one address; the accountUserIds cache is what
            // stops duplicate users. An empty or null account gives user_id 0.
            cursor = db.query("Notes", null, null, null, null, null, "account asc");

            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                String noteId = cursor.getString(cursor.getColumnIndex("_id"));
                String emailAddress = cursor.getString(cursor.getColumnIndex("account"));
                long userId = 0;
                if (!TextUtils.isEmpty(emailAddress)) {
                    if (accountUserIds.containsKey(emailAddress)) {
                        userId = accountUserIds.get(emailAddress);
                    } else {
                        userId = getOrCreateUserId(emailAddress, db);
                    }
                }

                // repeatFlag is reset to 0 for every note in the same statement.
                String sql = "update Notes set user_id = " +
                        userId +
                        ", repeatFlag = " + 0 +
                        " where _id= '" + noteId + "'";
                db.execSQL(sql);
                cursor.moveToNext();
            }
            // Rebuild the Notes table through a temporary copy.
            String s = "create temporary table " + notesBackupTable
                    + notesTableSchema;
            // Copy out, drop, recreate and copy back: only the columns in notesColumns pass
            // through the temporary table, so the new Notes has the current schema and keeps every
            // listed value, including uId.
            db.execSQL(s);
            final String columns = notesColumns;
            s = "insert into " + notesBackupTable + "(" + columns + ") select "
                    + columns + " from Notes";
            db.execSQL(s);

            s = "drop table Notes";
            db.execSQL(s);

            s = "create table Notes" + notesTableSchema;
            db.execSQL(s);

            s = "insert into Notes (" + columns + ") select "
                    + columns + " from " + notesBackupTable;
            db.execSQL(s);

            s = "drop table " + notesBackupTable;
            db.execSQL(s);

            // The Notes cursor is closed and nulled because the variable is reused for NotesBooks;
            // nulling keeps the finally block from closing it a second time.
            cursor.close();
            cursor = null;

            // Below version 4 NotesBooks already has user_id from its rebuild, and every book goes
            // to the legacy account's user, or 0 without one. accountUserIds holds that account
            // because it was put there above.
            if (oldVersion < 4) {
                long userId = 0;
                if (!TextUtils.isEmpty(account)) {
                    userId = accountUserIds.get(account);
                }
                String sql = "update NotesBooks set " +
                        NotesBookColumn.user_id.name() + "= " + userId;
                db.execSQL(sql);
            } else {
                // From version 4 on, user_id is added and each book is matched to a user through
                // its own account column, as the notes were.
                db.execSQL("alter table NotesBooks add user_id INTEGER NOT NULL DEFAULT 0");
                cursor = db.query("NotesBooks", null, null, null, null, null, "account asc");

                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    long bookId = cursor.getLong(cursor.getColumnIndex(NotesBookColumn._id.name()));
                    String emailAddress = cursor.getString(cursor.getColumnIndex("account"));
                    long userId = 0;
                    if (!TextUtils.isEmpty(emailAddress)) {
                        if (accountUserIds.containsKey(emailAddress)) {
                            userId = accountUserIds.get(emailAddress);
                        } else {
                            userId = getOrCreateUserId(emailAddress, db);
                        }
                    }

                    String sql = "update NotesBooks set " +
                            NotesBookColumn.user_id.name() + "= " + userId +
                            " where " + NotesBookColumn._id +
                            "= '" + bookId + "'";
                    db.execSQL(sql);
                    cursor.moveToNext();
                }

                // Rebuild the NotesBooks table through a temporary copy.
                s = "create temporary table " + notesBooksBackupTable
                        + notesBooksTableSchema;
                db.execSQL(s);

                final String columnsn = notesBooksColumns;
                // Positional insert without a column list: notesBooksTableSchema and
                // notesBooksColumns must keep the same order, or values land in the wrong columns.
                s = "insert into " + notesBooksBackupTable + " select" + columnsn + "from NotesBooks";
                db.execSQL(s);

                s = "drop table NotesBooks";
                db.execSQL(s);

                s = "create table NotesBooks" + notesBooksTableSchema;
                db.execSQL(s);

                s = "insert into NotesBooks select" + columnsn + " from " + notesBooksBackupTable;
                db.execSQL(s);

                s = "drop table " + notesBooksBackupTable;
                db.execSQL(s);
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        db.setTransactionSuccessful();
        db.endTransaction();
    }

    /**
     * Inserts a new User row for the address on every call, with login_type 1, activity 2, the
     * domain after "@" and now as both timestamps, then caches its id. Callers check
     * accountUserIds first, so each address is inserted once per helper instance.
     */
    private long getOrCreateUserId(String emailAddress, SQLiteDatabase db) {
        String domain = "";
        if (!TextUtils.isEmpty(emailAddress)) {
            String[] parts = emailAddress.split("@");
            if (parts.length == 2) {
                domain = parts[1];
            }
        }
        ContentValues values = new ContentValues();
        values.put(UserColumn.userName.name(), emailAddress);
        values.put(UserColumn.domain.name(), domain);
        values.put(UserColumn.login_type.name(), 1);
        values.put(UserColumn.activity.name(), 2);
        values.put(UserColumn.createdTime.name(), System.currentTimeMillis());
        values.put(UserColumn.modifyTime.name(), System.currentTimeMillis());
        long id = db.insert("User", null, values);
        accountUserIds.put(emailAddress, id);
        return id;
    }

    /**
     * Rewrites each HandWrite imagePath relative to external storage, the same prefix strip
     * fixDefaultFolderAndPaths applies to attachments; the result is quote-escaped because it sits
     * in single quotes in the SQL text.
     */
    private static void escapeHandWritePaths(SQLiteDatabase db) {
        db.beginTransaction();
        Cursor cursor = null;
        try {
            cursor = db.query("HandWrite", null, null, null, null, null,
                    AttachmentImageColumn._id.name() + " asc");
            cursor.moveToFirst();
            String prefix = "" + Environment.getExternalStorageDirectory();
            String relativePath = "";
            while (!cursor.isAfterLast()) {
                long id =
                        cursor.getLong(cursor.getColumnIndex(AttachmentImageColumn._id.name()));
                String path = cursor.getString(cursor.getColumnIndex(AttachmentImageColumn.imagePath
                        .name()));
                relativePath = path;
                if (path.startsWith(prefix)) {
                    if (path.length() >= prefix.length()) {
                        relativePath = path.substring(prefix.length(), path.length());
                    }
                }

                String sqlStr = "update HandWrite set "
                        + AttachmentImageColumn.imagePath.name()
                        + "= '"
                        + TextHelper.escapeSqlQuotes(relativePath)
                        + "' where " + AttachmentImageColumn._id + "= " + id;
                db.execSQL(sqlStr);
                cursor.moveToNext();
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        db.setTransactionSuccessful();
        db.endTransaction();
    }

    /**
     * Gives every NotesBooks row a fresh random UUID string as sId, replacing any value it had,
     * all in one transaction.
     */
    private static void assignNotesBookSids(SQLiteDatabase db) {
        db.beginTransaction();
        Cursor cursor = null;
        try {
            cursor = db.query("NotesBooks", null, null, null, null, null, null);

            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                long id = cursor.getLong(cursor.getColumnIndex(NotesBookColumn._id.name()));
                UUID uuid = UUID.randomUUID();
                String uuidStr = uuid.toString();
                String sqlStr =
                        "update NotesBooks set " + NotesBookColumn.sId +
                                " ='" + TextHelper.escapeSqlQuotes(uuidStr) + "' where " +
                                NotesBookColumn._id + "= " + id;
                db.execSQL(sqlStr);
                cursor.moveToNext();
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        db.setTransactionSuccessful();
        db.endTransaction();
    }

    /**
     * For each User row with an empty userName, its books and notes move to current_user_id. When
     * that preference points at the nameless user itself it is reset to 0 first, so the rows move
     * to 0 instead of back to that user. The preference is read again for every matching row, so a
     * reset is seen by later rows. The User row is not deleted here.
     */
    private void removeNamelessUsers(SQLiteDatabase db) {
        db.beginTransaction();
        Cursor cursor = null;
        try {
            cursor = db.query("User", null, null, null, null, null, null);

            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                String emailAdress = cursor.getString(cursor.getColumnIndex(UserColumn.userName.name()));
                if (TextUtils.isEmpty(emailAdress)) {
                    long userId = cursor.getLong(cursor.getColumnIndex(UserColumn._id.name()));
                    long currentUserId = PreferenceManager.getDefaultSharedPreferences(context)
                            .getLong("current_user_id", 0L);
                    if (currentUserId == userId) {
                        PreferenceManager.getDefaultSharedPreferences(context).edit()
                                .putLong("current_user_id", 0L)
                                .apply();
                        currentUserId = 0L;
                    }
                    String sqlStr =
                            "update NotesBooks set "
                                    + NotesBookColumn.user_id
                                    + " =" + currentUserId
                                    + " where " + NotesBookColumn.user_id + "= " + userId;
                    db.execSQL(sqlStr);

                    sqlStr =
                            "update Notes set "
                                    + NotesBookColumn.user_id
                                    + " =" + currentUserId
                                    + " where " + NotesBookColumn.user_id + "= " + userId;
                    db.execSQL(sqlStr);

                    sqlStr =
                            "delete from Notes where "
                                    + NotesBookColumn.user_id + "= " + userId;
                    db.execSQL(sqlStr);
                }
                cursor.moveToNext();
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        db.setTransactionSuccessful();
        db.endTransaction();
    }

    /**
     * Copies the pre-12 data into the structured tables in three passes: Attachments into
     * attachment keeping _id, NotesBooks into folder with one INSERT ... SELECT, and Notes into
     * note, splitting checklist notes into checklist_item rows. Returns true only when every pass
     * completes; an exception leaves the transaction unmarked, so endTransaction in finally rolls
     * it back before the exception propagates.
     */
    private boolean migrateToStructuredTables(SQLiteDatabase db) {
        db.beginTransaction();
        Cursor cursor = null;
        try {
            cursor = db.query("Attachments", null, null, null, null, null,
                    "modifyTime desc");

            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                Attachment2 attachment = new Attachment2();
                attachment.attachmentId = cursor.getLong(cursor.getColumnIndex("_id"));
                attachment.noteId = cursor.getString(cursor.getColumnIndex("noteId"));
                attachment.localPath = cursor.getString(cursor.getColumnIndex("filePath"));
                attachment.fileType = FileType.getFileType(cursor.getInt(cursor.getColumnIndex("fileType")));
                // Media rows keep the remarks JSON written by fixAttachmentRemarks as description;
                // for other files the file_name value from that JSON becomes fileName and
                // description is empty. With no name found, the last segment of localPath is used.
                if (attachment.fileType == FileType.VIDEO ||
                        attachment.fileType == FileType.VOICE) {
                    attachment.description = cursor.getString(cursor.getColumnIndex("remarks"));
                } else {
                    attachment.description = "";
                    String mark = cursor.getString(cursor.getColumnIndex("remarks"));
                    if (!TextUtils.isEmpty(mark)) {
                        attachment.fileName = CommonUtils.getJsonValue(mark, "file_name");
                    }
                }

                if (TextUtils.isEmpty(attachment.fileName)) {
                    attachment.fileName = new File(attachment.localPath).getName();
                }

                attachment.size = cursor.getLong(cursor.getColumnIndex("fileSize"));
                attachment.createdTime = cursor.getLong(cursor.getColumnIndex("createdTime"));
                attachment.modifiedTime = cursor.getLong(cursor.getColumnIndex("modifyTime"));
                attachment.status = cursor.getInt(cursor.getColumnIndex("_status"));
                attachment.deleted = cursor.getInt(cursor.getColumnIndex("_deleted"));

                ContentValues values = new ContentValues();
                values.put(AttachmentColumn._id.name(), attachment.attachmentId);
                values.put(AttachmentColumn.note_id.name(), attachment.noteId);
                values.put(AttachmentColumn.description.name(), attachment.description);
                values.put(AttachmentColumn.local_path.name(), attachment.localPath);
                // file_type holds the enum name, which migrateAttachmentStatus later reads back
                // with FileType.valueOf.
                values.put(AttachmentColumn.file_type.name(), attachment.fileType.name());
                values.put(AttachmentColumn.size.name(), attachment.size);
                values.put(AttachmentColumn.created_time.name(), attachment.createdTime);
                values.put(AttachmentColumn.modified_time.name(), attachment.modifiedTime);
                values.put(AttachmentColumn._deleted.name(), attachment.deleted);
                values.put(AttachmentColumn._status.name(), attachment.status);

                db.insert("attachment", null, values);

                cursor.moveToNext();
            }

            String sql = "insert into folder"
                    + folderInsertColumns
                    + " select" + notesBooksSelectColumns + "from NotesBooks";

            db.execSQL(sql);

            cursor.close();
            cursor = null;

            cursor = db.query("Notes", null, null, null, null, null,
                    " createdTime desc");

            cursor.moveToFirst();
            // Notes are read newest first by createdTime and only the first row per _id is copied,
            // so when Notes holds several rows with one id the most recently created wins.
            ArrayList<String> list = new ArrayList<String>();
            while (!cursor.isAfterLast()) {
                String noteId = cursor.getString(cursor.getColumnIndex("_id"));
                if (list.contains(noteId)) {
                    cursor.moveToNext();
                    continue;
                } else {
                    list.add(noteId);
                }
                long userId = cursor.getLong(cursor.getColumnIndex("user_id"));
                long reminderId = cursor.getLong(cursor.getColumnIndex("uId"));
                Kind kind = Kind.getKind(cursor.getInt(cursor.getColumnIndex("notesType")));
                String notes = cursor.getString(cursor.getColumnIndex("notes"));
                long createdTime = cursor.getLong(cursor.getColumnIndex("createdTime"));
                long modifiedTime = cursor.getLong(cursor.getColumnIndex("modifyTime"));

                ContentValues values = new ContentValues();
                // The old uId row key is kept as reminder_Id.
                values.put(NoteColumn.reminder_Id.name(), reminderId);
                values.put(NoteColumn._id.name(), noteId);
                values.put(NoteColumn.user_id.name(), userId);
                values.put(NoteColumn.sId.name(), cursor.getString(cursor.getColumnIndex("sId")));
                values.put(NoteColumn.folder_id.name(),
                        cursor.getLong(cursor.getColumnIndex("notesBooksId")));

                values.put(NoteColumn.kind.name(), kind.name());

                values.put(NoteColumn.location.name(),
                        cursor.getString(cursor.getColumnIndex("location")));
                values.put(NoteColumn.is_attach.name(),
                        cursor.getInt(cursor.getColumnIndex("isAttach")));
                values.put(NoteColumn.reminder_time.name(),
                        cursor.getLong(cursor.getColumnIndex("reminderTime")));
                values.put(NoteColumn.repeat_flag.name(),
                        cursor.getLong(cursor.getColumnIndex("repeatFlag")));
                values.put(NoteColumn.created_time.name(), createdTime);
                values.put(NoteColumn.modified_time.name(), modifiedTime);
                values.put(NoteColumn._deleted.name(),
                        cursor.getLong(cursor.getColumnIndex("_deleted")));
                values.put(NoteColumn._status.name(),
                        cursor.getLong(cursor.getColumnIndex("_status")));

                // Items from index 1 on become checklist_item rows owned by the note's user, with
                // sort_order equal to the list index and the note's own timestamps. content holds
                // the plain text of all parsed items; other kinds store the text NoteJsonUtils
                // extracts from the JSON.
                if (kind == Kind.CHECKLIST) {
                    ArrayList<ChecklistItem> items = NoteJsonUtils.parseItems(notes);
                    int size = items.size();
                    for (int index = 1; index < size; index++) {
                        ChecklistItem item = items.get(index);
                        ContentValues valuesItem = new ContentValues();
                        valuesItem.put(ChecklistColumn.note_id.name(), noteId);
                        valuesItem.put(ChecklistColumn.user_id.name(), userId);
                        valuesItem.put(ChecklistColumn.title.name(), item.title);
                        valuesItem.put(ChecklistColumn.checked.name(), item.checked);
                        valuesItem.put(ChecklistColumn.sort_order.name(), index);
                        valuesItem.put(ChecklistColumn.created_time.name(), createdTime);
                        valuesItem.put(ChecklistColumn.modified_time.name(), modifiedTime);

                        db.insert("checklist_item", null, valuesItem);
                    }
                    values.put(NoteColumn.content.name(),
                            String.valueOf(ChecklistItem.toPlainText(items)));
                } else {
                    values.put(NoteColumn.content.name(),
                            String.valueOf(NoteJsonUtils.getText(notes)));
                }
                db.insert("note", null, values);

                cursor.moveToNext();
            }

            db.setTransactionSuccessful();
            return true;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            db.endTransaction();
        }
    }

    /**
     * A folder whose sId is empty or the text "null" in any letter case gets a new id from
     * EmailAddressUtils.newId with _status 0, and every note in that folder gets _status 1. It
     * returns true on every normal exit.
     */
    private static boolean fixFolderSids(SQLiteDatabase db) {
        db.beginTransaction();
        Cursor cursor = null;
        try {
            cursor = db.query("folder", null, null, null, null, null, null);

            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                String sid = cursor.getString(cursor.getColumnIndex(FolderColumn.sId.name()));
                if (TextUtils.isEmpty(sid)
                        || "null".equals(sid.toLowerCase())) {
                    long id = cursor.getLong(cursor.getColumnIndex(FolderColumn._id.name()));
                    String newId = EmailAddressUtils.newId();
                    String sqlStr =
                            "update folder set " + FolderColumn.sId +
                                    " = '" + newId + "'," +
                                    FolderColumn._status + " = 0" +
                                    " where " + FolderColumn._id + "= " + id;
                    db.execSQL(sqlStr);

                    sqlStr =
                            "update note set " +
                                    NoteColumn._status + " = 1" +
                                    " where " + NoteColumn.folder_id + " = " + id;
                    db.execSQL(sqlStr);
                }
                cursor.moveToNext();
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        db.setTransactionSuccessful();
        db.endTransaction();
        return true;
    }

    /**
     * A folder whose sId fails both EmailAddressUtils format checks is split in two: the existing
     * row keeps its local id and notes but gets a new sId and _status 0, its notes get _status 1,
     * and a new placeholder row carries the old sId.
     */
    private static boolean repairInvalidFolders(SQLiteDatabase db) {
        db.beginTransaction();
        Cursor cursor = null;
        try {
            cursor = db.query("folder", null, null, null, null, null, null);

            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                String sid = cursor.getString(cursor.getColumnIndex(FolderColumn.sId.name()));
                if (EmailAddressUtils.isNotObjectId(sid) && EmailAddressUtils.isNotUuid(sid)) {
                    long id = cursor.getLong(cursor.getColumnIndex(FolderColumn._id.name()));
                    long userId = cursor.getLong(cursor.getColumnIndex(FolderColumn.user_id.name()));
                    String sqlStr =
                            "update folder set " + FolderColumn.sId +
                                    " = '" + EmailAddressUtils.newId() + "'," +
                                    FolderColumn._status + " = 0" +
                                    " where " + FolderColumn._id + "= " + id;
                    db.execSQL(sqlStr);

                    sqlStr =
                            "update note set " +
                                    NoteColumn._status + " = 1" +
                                    " where " + NoteColumn.folder_id + " = " + id;
                    db.execSQL(sqlStr);

                    // Keep a placeholder folder under the old server id, marked as erroneous.
                    ContentValues values = new ContentValues();
                    // The placeholder copies the original folder's user_id and old sId; _deleted
                    // 2, _status 1 and etag "ERROID" are the same values fixNoteSids gives its
                    // placeholder notes.
                    values.put(FolderColumn.user_id.name(), userId);
                    values.put(FolderColumn.sId.name(), sid);
                    values.put(FolderColumn.name.name(), "");
                    values.put(FolderColumn.default_folder.name(), 0);
                    values.put(FolderColumn.is_lock.name(), 1L);
                    values.put(FolderColumn._deleted.name(), 2);
                    values.put(FolderColumn._order.name(), 1);
                    values.put(FolderColumn.etag.name(), "ERROID");
                    values.put(FolderColumn._status.name(), 1);

                    db.insert("folder", null, values);
                }
                cursor.moveToNext();
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        db.setTransactionSuccessful();
        db.endTransaction();
        return true;
    }

    /**
     * These ALTER helpers log and return false on SQLException, for example when the column
     * already exists. The migration then goes on: the failed step still ends its transaction as
     * successful, since a failed nested transaction would roll back the whole upgrade.
     */
    private static boolean addRoleColumn(SQLiteDatabase db) {
        try {
            db.beginTransaction();
            db.execSQL("alter table note add role VARCHAR ");
            db.setTransactionSuccessful();
            return true;
        } catch (SQLException se) {
            AppLog.warn("GNotesDBHelper", se.getMessage(), se);
            db.setTransactionSuccessful();
            return false;
        } finally {
            db.endTransaction();
        }
    }

    private static boolean addSharedCountColumn(SQLiteDatabase db) {
        try {
            db.beginTransaction();
            // Existing notes get shared_count 0 from the column default.
            db.execSQL("alter table note add shared_count INTEGER NOT NULL DEFAULT 0");
            db.setTransactionSuccessful();
            return true;
        } catch (SQLException se) {
            AppLog.warn("GNotesDBHelper", se.getMessage(), se);
            db.setTransactionSuccessful();
            return false;
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Looks only at notes whose sId is not null and whose user has login_type 3. A 32-character
     * sId sets the note's new _id to EmailAddressUtils.toEmailAddress(sid); any other non-empty
     * sId gives a fresh id from toEmailAddress(null), clears the sync fields and leaves a
     * placeholder under the old id. Returns true when any note changed.
     */
    private static boolean fixNoteSids(SQLiteDatabase db) {
        boolean isModified = false;
        db.beginTransaction();
        String sql = "select " + NoteColumn._id.name() + "," + NoteColumn.sId.name() + "," +
                NoteColumn.user_id.name() + " from note" +
                " where " + NoteColumn.user_id + " in " +
                "(select " + UserColumn._id.name() + " from User" +
                " where " + UserColumn.login_type.name() + " = 3)" +
                " and " + NoteColumn.sId.name() + " NOT NULL";
        Cursor cursor = null;
        try {
            cursor = db.rawQuery(sql, null);
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                String id = cursor.getString(cursor.getColumnIndex(NoteColumn._id.name()));
                String sid = cursor.getString(cursor.getColumnIndex(NoteColumn.sId.name()));
                long userId =
                        cursor.getLong(cursor.getColumnIndex(NoteColumn.user_id.name()));
                if (!TextUtils.isEmpty(sid)) {
                    if (sid.length() == 32) {
                        String emailAddress = EmailAddressUtils.toEmailAddress(sid);
                        // If the derived id already equals the current one the note is left as is.
                        // Otherwise attachment and checklist_item rows are repointed before the
                        // note row, since all three are matched by the old id.
                        if (!TextUtils.equals(id, emailAddress)){
                            sql = "update attachment set " +
                                    AttachmentColumn.note_id + " = '" + emailAddress + "'" +
                                    " where " + AttachmentColumn.note_id + " = '" + id + "'";
                            db.execSQL(sql);
                            sql = "update checklist_item set " +
                                    ChecklistColumn.note_id + " = '" + emailAddress + "'" +
                                    " where " + ChecklistColumn.note_id + " = '" + id + "'";
                            db.execSQL(sql);
                            sql = "update note set " +
                                    NoteColumn._id + " = '" + emailAddress + "'" +
                                    " where " + NoteColumn._id + " = '" + id + "'";
                            db.execSQL(sql);

                            isModified = true;
                        }
                    } else {
                        String emailAddress = EmailAddressUtils.toEmailAddress(null);

                        // The note moves to the new id with sId NULL and _status 0, and its
                        // attachments and checklist items follow it with the same two values.
                        sql = "update attachment set " +
                                AttachmentColumn._status + " = 0," +
                                AttachmentColumn.sId + " = NULL," +
                                AttachmentColumn.note_id + " = '" + emailAddress + "'" +
                                " where " + AttachmentColumn.note_id + " = '" + id + "'";
                        db.execSQL(sql);

                        sql = "update checklist_item set " +
                                ChecklistColumn._status + " = 0," +
                                ChecklistColumn.sid + " = NULL," +
                                ChecklistColumn.note_id + " = '" + emailAddress + "'" +
                                " where " + ChecklistColumn.note_id + " = '" + id + "'";
                        db.execSQL(sql);

                        sql = "update note set " +
                                NoteColumn._status + " = 0," +
                                NoteColumn.sId + " = NULL," +
                                NoteColumn._id + " = '" + emailAddress + "'" +
                                " where " + NoteColumn._id + " = '" + id + "'";
                        db.execSQL(sql);

                        // Keep a placeholder note under the old server id, marked as erroneous.
                        ContentValues noteValues = new ContentValues();
                        // The placeholder takes the old _id, which the rename above has freed,
                        // with the note's user and old sId, as a TEXT note using the same _deleted
                        // 2, _status 1 and "ERROID" etag as the placeholder folders of
                        // repairInvalidFolders.
                        noteValues.put(NoteColumn._id.name(), id);
                        noteValues.put(NoteColumn.user_id.name(), userId);
                        noteValues.put(NoteColumn.sId.name(), sid);
                        noteValues.put(NoteColumn.kind.name(), Kind.TEXT.name());
                        noteValues.put(NoteColumn._status.name(), 1);
                        noteValues.put(NoteColumn._deleted.name(), 2);
                        noteValues.put(NoteColumn.etag.name(), "ERROID");
                        db.insert("note", null, noteValues);

                        isModified = true;
                    }
                }
                cursor.moveToNext();
            }
            db.setTransactionSuccessful();
            db.endTransaction();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return isModified;
    }

    private static boolean addAttachmentUserId(SQLiteDatabase db) {
        try {
            db.beginTransaction();
            // user_id starts at 0 for every row; migrateAttachmentStatus, later in the same
            // version 19 step, writes the owning note's user per attachment.
            db.execSQL("alter table attachment add user_id INTEGER NOT NULL DEFAULT 0");
            db.setTransactionSuccessful();
            return true;
        } catch (SQLException se) {
            AppLog.warn("GNotesDBHelper", se.getMessage(), se);
            db.setTransactionSuccessful();
            return false;
        } finally {
            db.endTransaction();
        }
    }

    private static boolean addAttachmentUpDown(SQLiteDatabase db) {
        try {
            db.beginTransaction();
            // up_down starts at 0 for every row; migrateAttachmentStatus then sets it for rows
            // whose _status was 3 or 4.
            db.execSQL("alter table attachment add up_down INTEGER NOT NULL DEFAULT 0");
            db.setTransactionSuccessful();
            return true;
        } catch (SQLException se) {
            AppLog.warn("GNotesDBHelper", se.getMessage(), se);
            db.setTransactionSuccessful();
            return false;
        } finally {
            db.endTransaction();
        }
    }

    /**
     * First moves transfer states from _status to up_down in one statement, then for each
     * attachment relocates its file reference into the note's directory when the file can be
     * found, and sets user_id from the owning note.
     */
    private static boolean migrateAttachmentStatus(SQLiteDatabase db) {
        Cursor cursor = null;
        db.beginTransaction();
        // Example: _status 4 becomes up_down 2 and _status 3 becomes up_down 4, and both rows get
        // _status 2; rows with any other status are left untouched by the WHERE clause.
        String sql = "UPDATE attachment SET " +
                AttachmentColumn.up_down + " = CASE WHEN " +
                AttachmentColumn._status + " = 4 THEN 2" +
                " WHEN " + AttachmentColumn._status + " = 3 THEN 4" +
                " ELSE 0 END , " + AttachmentColumn._status + " = 2" +
                " WHERE " + AttachmentColumn._status + " IN (4,3)";
        db.execSQL(sql);
        sql = "select " + AttachmentColumn._id.name() + "," + AttachmentColumn.note_id.name() +
                "," + AttachmentColumn.local_path.name() + "," + AttachmentColumn.file_type.name() +
                " from attachment";
        try {
            cursor = db.rawQuery(sql, null);
            cursor.moveToFirst();
            long userId = 0;
            String externalStorage = Environment.getExternalStorageDirectory().toString();
            while (!cursor.isAfterLast()) {
                long id = cursor.getLong(cursor.getColumnIndex(AttachmentColumn._id.name()));
                String noteId = cursor.getString(cursor.getColumnIndex(AttachmentColumn.note_id.name()));
                String localPath = cursor.getString(cursor.getColumnIndex(AttachmentColumn.local_path.name()));
                FileType fileType = FileType.valueOf(cursor.getString(cursor.getColumnIndex(AttachmentColumn.file_type.name())));
                File mainDir = AppFiles.getDirByNoteIdAndType(noteId, fileType);
                // Paths already under the note's directory, compared after stripStoragePrefix, are
                // left alone. Otherwise the file is looked for by its last path segment in that
                // directory, then at the stored path under external storage; if neither exists the
                // row keeps its old path.
                if (!TextUtils.isEmpty(localPath) && !localPath.startsWith(Attachment2.stripStoragePrefix(mainDir.getAbsolutePath()))) {
                    // Look for the file in the note's directory first, then at its stored path.
                    String[] paths = localPath.split("/");
                    File file = new File(mainDir.getAbsolutePath(), paths[paths.length - 1]);
                    if (!file.exists()) {
                        file = new File(externalStorage, localPath);
                    }
                    if (file.exists()) {
                        // Example with storage "/sd": a file found at "/sd/x/a.jpg" is stored with
                        // file_name "a.jpg" and local_path "/x/a.jpg". String.replace removes
                        // every occurrence of the storage path, not only the leading one.
                        String filePath = file.getAbsolutePath().replace(externalStorage, "");
                        sql = "update attachment set " +
                                AttachmentColumn.file_name + "=" + "'" + TextHelper.escapeSqlQuotes(file.getName()) + "'" + "," +
                                AttachmentColumn.local_path + "=" + "'" + TextHelper.escapeSqlQuotes(filePath) + "'" +
                                " where " + AttachmentColumn._id + " = " + id;
                        db.execSQL(sql);
                    }
                }
                // user_id is written for every row, whether or not its file was found; a note that
                // cannot be found gives 0.
                userId = getUserIdForNote(db, noteId);
                sql = "update attachment set " +
                        AttachmentColumn.user_id + " = " + userId + " where " +
                        AttachmentColumn._id + " = " + id;
                db.execSQL(sql);
                cursor.moveToNext();
            }
            db.setTransactionSuccessful();
            db.endTransaction();
            return true;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Returns the user_id of the note with this _id. A missing note makes getLong throw on the
     * empty cursor, and a null noteId makes the argument binding throw; both are caught, logged
     * and give 0, which callers then write as the owner.
     */
    private static long getUserIdForNote(SQLiteDatabase db, String noteId) {
        Cursor cursor = null;
        try {
            String sql = "select " + NoteColumn.user_id + " from note" +
                    " where " + NoteColumn._id + " = ?";
            cursor = db.rawQuery(sql, new String[] {
                    noteId
            });
            cursor.moveToFirst();
            return cursor.getLong(cursor.getColumnIndex(NoteColumn.user_id.name()));
        } catch (Exception e) {
            AppLog.error("GNotesDBHelper", e.getMessage(), e);
            return 0;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Both ALTERs share one transaction. If the second fails, the catch still marks the
     * transaction successful, so alarm stays added without recurrence and the method returns
     * false.
     */
    private static boolean addAlarmColumns(SQLiteDatabase db) {
        try {
            db.beginTransaction();
            db.execSQL("alter table note add alarm");
            db.execSQL("alter table note add recurrence");
            db.setTransactionSuccessful();
            return true;
        } catch (SQLException se) {
            AppLog.warn("GNotesDBHelper", se.getMessage(), se);
            db.setTransactionSuccessful();
            return false;
        } finally {
            db.endTransaction();
        }
    }

    /**
     * As in addAlarmColumns, a failure on title_old still keeps content_old, because the catch
     * marks the shared transaction successful.
     */
    private static boolean addContentOldColumns(SQLiteDatabase db) {
        try {
            db.beginTransaction();
            db.execSQL("alter table note add content_old");
            db.execSQL("alter table checklist_item add title_old");
            db.setTransactionSuccessful();
            return true;
        } catch (SQLException se) {
            AppLog.warn("GNotesDBHelper", se.getMessage(), se);
            db.setTransactionSuccessful();
            return false;
        } finally {
            db.endTransaction();
        }
    }

    /**
     * SQLite matches table names without regard to case, so "user" names the User table used
     * elsewhere; existing users get last_sync_time 0.
     */
    private static boolean addLastSyncTimeColumn(SQLiteDatabase db) {
        try {
            db.beginTransaction();
            db.execSQL("alter table user add last_sync_time INTEGER NOT NULL DEFAULT 0");
            db.setTransactionSuccessful();
            return true;
        } catch (SQLException se) {
            AppLog.warn("GNotesDBHelper", se.getMessage(), se);
            db.setTransactionSuccessful();
            return false;
        } finally {
            db.endTransaction();
        }
    }
}
