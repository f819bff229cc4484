package org.quadarix.gnotes.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.quadarix.gnotes.GNotesApplication;
import org.quadarix.gnotes.attachment.HandWriteImage;
import org.quadarix.gnotes.attachment.Note2;
import org.quadarix.gnotes.attachment.User;
import org.quadarix.gnotes.attachment.UserSetting;
import org.quadarix.gnotes.constants.Constants.Kind;
import org.quadarix.gnotes.model.NotesBookColumn;
import org.robolectric.RobolectricTestRunner;

/** The notes database: a fresh install and an upgrade from an old schema. Runs with the app (Note2 asks it for the account). */
@RunWith(RobolectricTestRunner.class)
public class GNotesDatabaseHelperTest {

    private static final List<String> TABLES = Arrays.asList("note", "folder", "attachment", "checklist_item",
            "HandWrite", "UserSetting", "User", "Reminders", "Tags", "Note_Tag", "UserInfo", "note_synced_json");

    private static List<String> tables(SQLiteDatabase db) {
        List<String> names = new ArrayList<>();
        Cursor c = db.rawQuery("select name from sqlite_master where type = 'table'", null);
        while (c.moveToNext()) {
            names.add(c.getString(0));
        }
        c.close();
        return names;
    }

    @Test
    public void freshDatabaseStoresANote() {
        GNotesDatabaseHelper helper = GNotesApplication.getInstance().getDatabase();
        SQLiteDatabase db = helper.getWritableDatabase();
        assertEquals(31, db.getVersion());
        assertTrue(tables(db).containsAll(TABLES));

        Note2 note = new Note2();
        note.userId = GNotesApplication.getInstance().getAccountId();
        note.kind = Kind.TEXT;
        note.content = "Buy milk";
        Note2.insert(note, helper);

        Note2 read = Note2.findById(note.userId, note.noteId, helper);
        assertEquals("Buy milk", read.content);
        assertEquals(Kind.TEXT, read.kind);
    }

    @Test
    public void version11DatabaseIsMigratedWithItsNotes() {
        Context context = GNotesApplication.getInstance();
        GNotesApplication.getInstance().getDatabase().close();
        context.deleteDatabase("gnotes");

        // An install at version 11: notes still in Notes/NotesBooks with JSON content.
        SQLiteDatabase old = context.openOrCreateDatabase("gnotes", Context.MODE_PRIVATE, null);
        old.execSQL("create table Notes (_id TEXT NOT NULL, uId INTEGER primary key autoincrement, user_id INTEGER NOT NULL DEFAULT 0, sId, notesBooksId INTEGER, notesType INTEGER, notes, notesForSearch, location, isAttach INTEGER, reminderTime INTEGER NOT NULL DEFAULT 0, repeatFlag INTEGER NOT NULL DEFAULT 0, createdTime INTEGER, modifyTime INTEGER, _deleted INTEGER NOT NULL DEFAULT 0, _status INTEGER not null DEFAULT 0)");
        old.execSQL("create table Attachments (_id INTEGER primary key autoincrement, noteId, filePath, fileType INTEGER, remarks, fileSize INTEGER, createdTime INTEGER, modifyTime INTEGER, _deleted INTEGER NOT NULL DEFAULT 0, _status INTEGER NOT NULL DEFAULT 0)");
        new TableDef("NotesBooks", NotesBookColumn.values()).createTable(old);
        User.userTable.createTable(old);   // as the version 9 step makes it
        UserSetting.userSettingTable.createTable(old);
        HandWriteImage.handWriteTable.createTable(old);
        old.execSQL("insert into NotesBooks (_id, name, sId, bookType) values (1, 'Home', 'f1', 1)");
        old.execSQL("insert into Notes (_id, notesBooksId, notesType, notes, createdTime, modifyTime) values"
                + " ('<a@email.android.com>', 1, 1, '{\"type\":1,\"text\":\"Call Ann\"}', 1, 2),"
                + " ('<b@email.android.com>', 1, 2, '{\"type\":2,\"checklist\":[{\"checked\":false,\"itemText\":\"Trip\"},"
                + "{\"checked\":true,\"itemText\":\"Tickets\"},{\"checked\":false,\"itemText\":\"Bags\"}]}', 3, 4)");
        old.setVersion(11);
        old.close();

        GNotesDatabaseHelper helper = new GNotesDatabaseHelper(context);
        SQLiteDatabase db = helper.getWritableDatabase();
        assertEquals(31, db.getVersion());
        assertTrue(tables(db).containsAll(TABLES));

        Note2 text = Note2.findById(0, "<a@email.android.com>", helper);
        assertEquals("Call Ann", text.content);
        Note2 checklist = Note2.findById(0, "<b@email.android.com>", helper);
        assertEquals(Kind.CHECKLIST, checklist.kind);
        // The first item is the checklist's title; the others become its items, in order.
        assertEquals(3, checklist.checklist.size());
        assertEquals("Tickets", checklist.checklist.get(1).title);
        assertTrue(checklist.checklist.get(1).checked);
        assertEquals("Bags", checklist.checklist.get(2).title);
        assertEquals(1, homeFolderCount(db));
        helper.close();
    }

    private static int homeFolderCount(SQLiteDatabase db) {
        Cursor c = db.rawQuery("select count(*) from folder where name = 'Home'", null);
        c.moveToFirst();
        int n = c.getInt(0);
        c.close();
        return n;
    }
}
