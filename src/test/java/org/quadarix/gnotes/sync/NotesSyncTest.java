/*
 * Runs a user's data through the sync server across simulated fresh installs. The first install
 * creates a folder, a tag, a text note with a voice attachment, and a checklist note, then syncs
 * and waits for the attachment upload. After a wipe and sign-in again, everything must come down,
 * including the attachment bytes. There an edit and a deletion are made and synced, and a third
 * install must see both. FreshInstall.begin resets the state before each test, and the server is
 * shared across the class.
 */
package org.quadarix.gnotes.sync;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.quadarix.gnotes.FreshInstall.waitFor;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Collections;
import java.util.List;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.quadarix.gnotes.FreshInstall;
import org.quadarix.gnotes.GNotesApplication;
import org.quadarix.gnotes.attachment.Attachment2;
import org.quadarix.gnotes.attachment.ChecklistItem;
import org.quadarix.gnotes.attachment.Folder2;
import org.quadarix.gnotes.attachment.Note2;
import org.quadarix.gnotes.attachment.Tag2;
import org.quadarix.gnotes.constants.Constants.FileType;
import org.quadarix.gnotes.constants.Constants.Kind;
import org.quadarix.gnotes.constants.FileConstants.AppFiles;
import org.quadarix.gnotes.data.GNotesDatabaseHelper;
import org.quadarix.gnotes.data.NoteColumn;
import org.quadarix.gnotes.service.NoteManager;
import org.quadarix.gnotes.service.NoteTagStore;
import org.quadarix.stub.sync.NotesSyncServer;
import org.robolectric.RobolectricTestRunner;

/**
 * Account and notes-server sync against the sync stand-in: what one install makes comes down on
 * a fresh install of the same user, an edit and a deletion travel on, a wrong password is refused.
 */
@RunWith(RobolectricTestRunner.class)
public class NotesSyncTest {

    private static NotesSyncServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = NotesSyncServer.start(0);
        server.trustInThisJvm();
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    private final GNotesApplication app = GNotesApplication.getInstance();

    @Before
    public void begin() {
        // Each test starts from the state FreshInstall.begin sets up, so accounts and notes do not
        // leak from one test to the next.
        FreshInstall.begin();
    }

    @Test
    public void notesFolderTagChecklistAndAttachmentReachASecondInstall() throws Exception {
        // Only this first sign-in passes true; later ones use the same credentials with false. -1
        // is what an accepted sign-in returns here, and 0 a refused one.
        assertEquals(-1, FreshInstall.sign(server, true, "ann@example.com", "secret1"));
        long user = app.getAccountId();
        GNotesDatabaseHelper db = app.getDatabase();
        Folder2 folder = new Folder2();
        folder.userId = user;
        folder.name = "Work";
        Folder2.insert(folder, db);
        Tag2 tag = new NoteTagStore().createTag("urgent", user);
        Note2 text = note(Kind.TEXT, "Buy milk", folder.rowId);
        new NoteTagStore().addNoteTags(text.noteId, Collections.singletonList(tag));
        // The file goes in the directory AppFiles gives for this note's voice files, and its path
        // is then stored on the attachment.
        File memo = new File(AppFiles.getDirByNoteIdAndType(text.noteId, FileType.VOICE), "memo.m4a");
        Files.write(memo.toPath(), "voice".getBytes(StandardCharsets.UTF_8));
        final Attachment2 attachment = new Attachment2();
        attachment.noteId = text.noteId;
        attachment.userId = user;
        attachment.fileType = FileType.VOICE;
        attachment.fileName = memo.getName();
        attachment.localPath = memo.getPath();
        attachment.size = memo.length();
        Attachment2.insert(attachment, db);
        Note2 trip = note(Kind.CHECKLIST, "Trip", 0);
        ChecklistItem item = new ChecklistItem();
        item.noteId = trip.noteId;
        item.userId = user;
        item.sid = "passport-item";
        item.title = "passport";
        ChecklistItem.insert(item, db);
        sync();
        // The wipe must wait until the upload has recorded a serverPath, or the second install
        // would have no file to download.
        waitFor(() -> Attachment2.findById(attachment.attachmentId, app.getDatabase()).serverPath != null);

        FreshInstall.wipe();
        assertEquals(-1, FreshInstall.sign(server, false, "ann@example.com", "secret1"));
        sync();
        Note2 milk = find("Buy milk");
        assertEquals("Work", Folder2.findById(milk.folderId, app.getAccountId(), app.getDatabase()).name);
        assertEquals("urgent", new NoteTagStore().getTagsOfNote(app.getAccountId(), milk.noteId).get(0).getName());
        final Attachment2 down = milk.attachments.get(0);
        // String.valueOf turns a still-null localPath into a path that does not exist, so the wait
        // keeps polling instead of throwing.
        waitFor(() -> new File(String.valueOf(Attachment2.findById(down.attachmentId, app.getDatabase()).localPath)).exists());
        assertArrayEquals("voice".getBytes(StandardCharsets.UTF_8), Files.readAllBytes(
                new File(Attachment2.findById(down.attachmentId, app.getDatabase()).localPath).toPath()));
        assertEquals("passport", ChecklistItem.listForNote(find("Trip").noteId, app.getAccountId(), null,
                app.getDatabase()).get(0).title);

        milk.content = "Buy oat milk";
        Note2.saveNote(milk, milk.userId, true, false, app.getDatabase());
        new NoteManager().deleteNoteBySid(find("Trip").noteId, app.getAccountId());
        sync();

        FreshInstall.wipe();
        assertEquals(-1, FreshInstall.sign(server, false, "ann@example.com", "secret1"));
        sync();
        // The third install sees the edited text and does not see the deleted checklist note, so
        // both changes reached the server.
        assertTrue(find("Buy oat milk") != null);
        assertNull(find("Trip"));
    }

    @Test
    public void wrongPasswordIsRefused() throws Exception {
        server.createUser("bob@example.com", "right12");
        assertEquals(0, FreshInstall.sign(server, false, "bob@example.com", "wrong12"));
        // A refused sign-in must leave the application with no account at all.
        assertTrue(app.getAccount().hasNoAccount());
    }

    private Note2 note(Kind kind, String content, long folderId) {
        Note2 note = new Note2();
        note.userId = app.getAccountId();
        note.kind = kind;
        note.content = content;
        note.folderId = folderId;
        return Note2.insert(note, app.getDatabase());
    }

    private Note2 find(String content) {
        List<Note2> notes = Note2.queryForUser(app.getAccountId(), NoteColumn.content.name() + " = ?",
                new String[]{content}, app.getDatabase());
        // find returns null when no note has this exact content, which is what the deleted-note
        // check relies on.
        if (notes.isEmpty()) {
            return null;
        }
        String sid = notes.get(0).sid;
        // The note is loaded again by its sid through findBySids, and this loaded copy is the one
        // whose folder and attachments the test reads.
        return Note2.findBySids(Collections.singleton(sid), app.getAccountId(), app.getDatabase()).get(sid);
    }

    /** A manual sync (the list's sync button) run to its end. */
    private static void sync() throws Exception {
        FreshInstall.sync(() -> SyncService.getInstance().startSync(16));
    }
}
