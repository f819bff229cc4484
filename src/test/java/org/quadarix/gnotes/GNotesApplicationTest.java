/*
 * Runs the manifest's application under Robolectric and checks what start-up leaves behind. On a
 * fresh install that means the folders, the schema at version 31 and a working note table. An
 * older database, built by hand, must be upgraded through DatabaseUpdateActivity. Attachment files
 * must be moved by the start-up maintenance tasks. The upgrade case writes a version 11 file
 * directly, calls onCreate again, follows the scheduled alarm to the update activity and polls the
 * need_db_update preference. Both attachment cases share maintainAt, which seeds a note and a
 * photo, sets one maintenance flag and waits until start-up clears it.
 */
package org.quadarix.gnotes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.preference.PreferenceManager;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.quadarix.gnotes.attachment.Attachment2;
import org.quadarix.gnotes.attachment.HandWriteImage;
import org.quadarix.gnotes.attachment.Note2;
import org.quadarix.gnotes.attachment.User;
import org.quadarix.gnotes.attachment.UserSetting;
import org.quadarix.gnotes.constants.Constants.FileType;
import org.quadarix.gnotes.constants.Constants.Kind;
import org.quadarix.gnotes.constants.FileConstants.AppFiles;
import org.quadarix.gnotes.data.GNotesDatabaseHelper;
import org.quadarix.gnotes.data.TableDef;
import org.quadarix.gnotes.model.NotesBookColumn;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The application from the manifest starting on a fresh install and on a database of an older schema. */
@RunWith(RobolectricTestRunner.class)
public class GNotesApplicationTest {

    /**
     * All of these must exist after start-up; containsAll lets extra tables such as
     * sqlite_sequence or android_metadata be present without failing.
     */
    private static final List<String> TABLES = Arrays.asList("note", "folder", "attachment", "checklist_item",
            "HandWrite", "UserSetting", "User", "Reminders", "Tags", "Note_Tag", "UserInfo", "note_synced_json");

    @Test
    public void freshInstallCreatesFoldersAndTablesAndStoresANote() {
        // Robolectric creates the application before the test body runs, so its start-up has
        // already made the folders and database by this point.
        GNotesApplication app = (GNotesApplication) RuntimeEnvironment.getApplication();
        assertTrue(AppFiles.GNOTES_NOTES_DIR.isDirectory());
        SQLiteDatabase db = app.getDatabase().getWritableDatabase();
        // The same version 31 is expected after the upgrade below, so both paths end on one
        // schema.
        assertEquals(31, db.getVersion());
        assertTrue(tables(db).containsAll(TABLES));

        Note2 note = new Note2();
        note.userId = app.getAccountId();
        note.kind = Kind.TEXT;
        note.content = "Buy milk";
        // The note is read back by user and note id to prove the table round-trips its content.
        Note2.insert(note, app.getDatabase());
        assertEquals("Buy milk", Note2.findById(note.userId, note.noteId, app.getDatabase()).content);
    }

    @Test
    public void olderDatabaseIsUpdatedThroughDatabaseUpdateActivityAndKeepsItsNotes() throws Exception {
        GNotesApplication app = (GNotesApplication) RuntimeEnvironment.getApplication();
        // Start-up's own threads are joined before the database is closed and deleted, so none of
        // them is still using it during the swap.
        awaitBackgroundTasks();
        app.getDatabase().close();
        app.deleteDatabase("gnotes");
        // The file is recreated under the same name, so the next onCreate opens this old schema
        // instead of a new one.
        writeVersion11Database(app);

        // Calling onCreate again reruns start-up on the same application object, now against the
        // old file.
        app.onCreate();

        // need_db_update is set: start-up schedules the update screen instead of the usual work.
        AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        // The alarm's PendingIntent is unwrapped to the Intent it would fire, which is then
        // resolved against the manifest to prove it targets the update activity.
        Intent update = shadowOf(shadowOf(alarms).getNextScheduledAlarm().operation).getSavedIntent();
        assertEquals(DatabaseUpdateActivity.class.getName(),
                app.getPackageManager().resolveActivity(update, 0).activityInfo.name);
        // Only create is driven. The loop below merely sleeps without pumping the looper, so it
        // relies on the update finishing on another thread.
        Robolectric.buildActivity(DatabaseUpdateActivity.class, update).create();
        long deadline = System.currentTimeMillis() + 20000;
        // The read defaults to false, so a missing key also ends the loop. The assertion after it
        // defaults to true, so a missing key would fail there instead.
        while (PreferenceManager.getDefaultSharedPreferences(app).getBoolean("need_db_update", false)
                && System.currentTimeMillis() < deadline) {
            Thread.sleep(20);
        }
        assertFalse(PreferenceManager.getDefaultSharedPreferences(app).getBoolean("need_db_update", true));

        GNotesDatabaseHelper helper = app.getDatabase();
        assertEquals(31, helper.getWritableDatabase().getVersion());
        // User 0 is the column default and the ids are the old _id strings, so the migration keeps
        // both as owner and note id.
        assertEquals("Call Ann", Note2.findById(0, "<a@email.android.com>", helper).content);
        Note2 checklist = Note2.findById(0, "<b@email.android.com>", helper);
        assertEquals(Kind.CHECKLIST, checklist.kind);
        // The first item is the checklist's title; the others become its items, in order.
        assertEquals(3, checklist.checklist.size());
        // Indexes 1 and 2 hold the second and third JSON entries, so the checked flag and the
        // order survive the upgrade.
        assertEquals("Tickets", checklist.checklist.get(1).title);
        assertTrue(checklist.checklist.get(1).checked);
        assertEquals("Bags", checklist.checklist.get(2).title);
        // The single NotesBooks row becomes exactly one folder with the same name.
        assertEquals(1, count(helper.getWritableDatabase(), "select count(*) from folder where name = 'Home'"));
        // Both old Notes rows migrate, and the upgrade adds no further notes.
        assertEquals(2, count(helper.getWritableDatabase(), "select count(*) from note"));
    }

    @Test
    public void startMovesAnAttachmentLeftInTheOldPlaceIntoItsNotesFolder() throws Exception {
        // The file lies under GNOTES_DIR's own photo folder, which is the layout need_structuring
        // handles. Afterwards the stored localPath must point at the moved file.
        File moved = maintainAt(new File(AppFiles.GNOTES_DIR, "photo/old.jpg"), "need_structuring");
        GNotesDatabaseHelper db = GNotesApplication.getInstance().getDatabase();
        // query2 with every argument null is used to list attachments, and its first row is
        // checked against the new path.
        assertEquals(moved.getAbsolutePath(), Attachment2.query2(null, null, null, db).get(0).localPath);
    }

    @Test
    public void startMovesAnAttachmentInAnotherNotesFolderIntoItsOwn() throws Exception {
        // Here the file sits in another note's folder under GNOTES_NOTES_DIR, and
        // need_rename_attachment_path is the flag that triggers the move; maintainAt's assertions
        // are the whole check.
        maintainAt(new File(AppFiles.GNOTES_NOTES_DIR, "other/photo/old.jpg"), "need_rename_attachment_path");
    }

    /**
     * A photo attachment whose file lies at the given place, then a start with the maintenance
     * flag set, until the task clears it; returns the file, moved into its note's photo folder.
     */
    private static File maintainAt(File old, String flag) throws Exception {
        // begin ensures the card is mounted at GNOTES_DIR's root and that singletons from the
        // previous test are dropped before the application is used.
        FreshInstall.begin();
        GNotesApplication app = GNotesApplication.getInstance();
        Note2 note = new Note2();
        note.userId = app.getAccountId();
        note.content = "Holiday";
        Note2.insert(note, app.getDatabase());
        old.getParentFile().mkdirs();
        // Three arbitrary bytes are enough, since only the file's existence and location are
        // checked.
        java.nio.file.Files.write(old.toPath(), new byte[]{1, 2, 3});
        Attachment2 photo = new Attachment2();
        photo.userId = app.getAccountId();
        photo.noteId = note.noteId;
        photo.fileType = FileType.PHOTO;
        photo.fileName = old.getName();
        // localPath records the old location, which is where the maintenance task starts from.
        photo.localPath = old.getAbsolutePath();
        Attachment2.insert(photo, app.getDatabase());
        // commit writes the flag synchronously, before onCreate reads it.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean(flag, true).commit();

        app.onCreate();

        // The target is the note's photo directory from AppFiles, keeping the same file name.
        File moved = new File(AppFiles.getDirByNoteIdAndType(note.noteId, FileType.PHOTO), old.getName());
        // Reading with default false means a removed key also counts as done; waitFor pumps the
        // main looper while the task runs.
        FreshInstall.waitFor(() -> !PreferenceManager.getDefaultSharedPreferences(app).getBoolean(flag, false));
        assertTrue(moved.exists());
        assertFalse(old.exists());
        return moved;
    }

    /** An install at version 11: notes still in Notes/NotesBooks with JSON content. */
    private static void writeVersion11Database(Context context) {
        // openOrCreateDatabase bypasses the app's helper, so none of its create or upgrade code
        // runs while the old tables are built.
        SQLiteDatabase old = context.openOrCreateDatabase("gnotes", Context.MODE_PRIVATE, null);
        // In this layout _id holds the string note id, while uId is the integer key.
        old.execSQL("create table Notes (_id TEXT NOT NULL, uId INTEGER primary key autoincrement, user_id INTEGER NOT NULL DEFAULT 0, sId, notesBooksId INTEGER, notesType INTEGER, notes, notesForSearch, location, isAttach INTEGER, reminderTime INTEGER NOT NULL DEFAULT 0, repeatFlag INTEGER NOT NULL DEFAULT 0, createdTime INTEGER, modifyTime INTEGER, _deleted INTEGER NOT NULL DEFAULT 0, _status INTEGER not null DEFAULT 0)");
        old.execSQL("create table Attachments (_id INTEGER primary key autoincrement, noteId, filePath, fileType INTEGER, remarks, fileSize INTEGER, createdTime INTEGER, modifyTime INTEGER, _deleted INTEGER NOT NULL DEFAULT 0, _status INTEGER NOT NULL DEFAULT 0)");
        new TableDef("NotesBooks", NotesBookColumn.values()).createTable(old);
        User.userTable.createTable(old);   // as the version 9 step makes it
        UserSetting.userSettingTable.createTable(old);
        HandWriteImage.handWriteTable.createTable(old);
        old.execSQL("insert into NotesBooks (_id, name, sId, bookType) values (1, 'Home', 'f1', 1)");
        // The first note is type 1 with plain text. The second is type 2, and its JSON holds three
        // checklist entries with only the second checked.
        old.execSQL("insert into Notes (_id, notesBooksId, notesType, notes, createdTime, modifyTime) values"
                + " ('<a@email.android.com>', 1, 1, '{\"type\":1,\"text\":\"Call Ann\"}', 1, 2),"
                + " ('<b@email.android.com>', 1, 2, '{\"type\":2,\"checklist\":[{\"checked\":false,\"itemText\":\"Trip\"},"
                + "{\"checked\":true,\"itemText\":\"Tickets\"},{\"checked\":false,\"itemText\":\"Bags\"}]}', 3, 4)");
        // Stamping version 11 is what makes the helper upgrade from that step when the app reopens
        // the file.
        old.setVersion(11);
        old.close();
    }

    /** Start-up's own worker threads (statistics, receiver registration) finish before the database is swapped. */
    private static void awaitBackgroundTasks() throws InterruptedException {
        // Every other live thread whose name starts with Thread- (the default for unnamed threads)
        // is joined for up to 10 seconds each. A thread still running after that is left as it is.
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            if (t != Thread.currentThread() && t.getName().startsWith("Thread-")) {
                t.join(10000);
            }
        }
    }

    private static List<String> tables(SQLiteDatabase db) {
        List<String> names = new ArrayList<>();
        // sqlite_master lists every table, including those SQLite or Android add themselves.
        Cursor c = db.rawQuery("select name from sqlite_master where type = 'table'", null);
        while (c.moveToNext()) {
            names.add(c.getString(0));
        }
        c.close();
        return names;
    }

    private static int count(SQLiteDatabase db, String sql) {
        // Expects a one-row, one-column result such as count(*). moveToFirst's return value is not
        // checked, so an empty result would fail inside getInt.
        Cursor c = db.rawQuery(sql, null);
        c.moveToFirst();
        int n = c.getInt(0);
        c.close();
        return n;
    }
}
