/*
 * Drives the backup screen and the weekly database copy end to end under Robolectric. Each test
 * starts from FreshInstall.begin with both backup folders deleted and creates its data through the
 * model classes. The restore cases call FreshInstall.wipe between making the backup and opening a
 * new screen, so only the files on disk carry the data across. Background work is awaited with
 * waitFor on a condition. The weekly-copy tests delete the automatic backup folder in a finally
 * block, even when an assertion fails.
 */
package org.quadarix.gnotes;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.quadarix.gnotes.FreshInstall.waitFor;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.widget.TextView;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Collections;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.quadarix.gnotes.attachment.Attachment2;
import org.quadarix.gnotes.attachment.Folder2;
import org.quadarix.gnotes.attachment.Note2;
import org.quadarix.gnotes.backup.BackupRestoreHelper;
import org.quadarix.gnotes.constants.Constants.FileType;
import org.quadarix.gnotes.constants.Constants.Kind;
import org.quadarix.gnotes.constants.FileConstants.AppFiles;
import org.quadarix.gnotes.data.NoteColumn;
import org.quadarix.gnotes.dialog.OptionsDialog;
import org.quadarix.gnotes.fileops.FileMaintenance;
import org.quadarix.gnotes.service.NoteTagStore;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * Settings → Import/export: a backup on the card comes back on a new install; a fourth needs Pro;
 * a weekly copy that cannot be read is not reported as restored.
 */
@RunWith(RobolectricTestRunner.class)
public class BackupTest {

    /**
     * Captured once per test instance; account ids and the database are read through it after each
     * wipe.
     */
    private final GNotesApplication app = GNotesApplication.getInstance();

    @Before
    public void clean() throws Exception {
        FreshInstall.begin();
        // Leftover backups would change the counts these tests expect, such as the single list
        // entry after one backup.
        org.apache.commons.io.FileUtils.deleteDirectory(AppFiles.GNOTES_BACKUP_DIR);
        org.apache.commons.io.FileUtils.deleteDirectory(AppFiles.GNOTES_AUTO_BACKUP_DIR);
    }

    @Test
    public void aBackupMadeOnOneInstallRestoresOnAnother() throws Exception {
        // A folder, a tag and a photo attachment are created so the restore is checked for every
        // link, not only the note text.
        Folder2 folder = new Folder2();
        folder.userId = app.getAccountId();
        folder.name = "Work";
        Folder2.insert(folder, app.getDatabase());
        Note2 note = note("Buy milk", folder.rowId);
        new NoteTagStore().addNoteTags(note.noteId,
                Collections.singletonList(new NoteTagStore().createTag("urgent", app.getAccountId())));
        File photo = new File(AppFiles.getDirByNoteIdAndType(note.noteId, FileType.PHOTO), "shop.jpg");
        // The attachment holds four known bytes, which are compared byte for byte after the
        // restore.
        Files.write(photo.toPath(), "jpeg".getBytes(StandardCharsets.UTF_8));
        Attachment2 attachment = new Attachment2();
        attachment.noteId = note.noteId;
        attachment.userId = app.getAccountId();
        attachment.fileType = FileType.PHOTO;
        attachment.fileName = photo.getName();
        attachment.localPath = photo.getPath();
        Attachment2.insert(attachment, app.getDatabase());
        BackupActivity first = Robolectric.setupActivity(BackupActivity.class);
        // The bottom button makes a backup; the wait ends once the screen lists exactly one.
        first.findViewById(R.id.bottom_btn).performClick();
        waitFor(() -> first.backupItems.size() == 1);

        FreshInstall.wipe();
        BackupActivity second = Robolectric.setupActivity(BackupActivity.class);
        // The new install must still see the backup left on the card.
        assertEquals(1, second.backupListView.getAdapter().getCount());
        // Clicking the row's left part selects it. The bottom button then asks to restore, and the
        // dialog's positive button confirms.
        second.backupAdapter.getView(0, null, second.backupListView).findViewById(R.id.left_layout).performClick();
        second.findViewById(R.id.bottom_btn).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.gnotes_dialog_positive).performClick();
        // The test treats the emptied selection as the end of the restore.
        waitFor(() -> second.selectedItems.isEmpty());

        List<Note2> restored = Note2.queryForUser(app.getAccountId(), NoteColumn.content.name() + " = ?",
                new String[]{"Buy milk"}, app.getDatabase());
        assertEquals(1, restored.size());
        // The row is reloaded by sid through findBySids so that its folder id and attachments are
        // read from what was restored.
        Note2 milk = Note2.findBySids(Collections.singleton(restored.get(0).sid), app.getAccountId(),
                app.getDatabase()).get(restored.get(0).sid);
        assertEquals("Work", Folder2.findById(milk.folderId, app.getAccountId(), app.getDatabase()).name);
        assertEquals("urgent", new NoteTagStore().getTagsOfNote(app.getAccountId(), milk.noteId).get(0).getName());
        assertArrayEquals("jpeg".getBytes(StandardCharsets.UTF_8),
                Files.readAllBytes(new File(milk.attachments.get(0).localPath).toPath()));
    }

    @Test
    public void entitiesAndTagsTypedAsTextComeBackFromABackupUnchanged() throws Exception {
        // The content holds an entity and a tag as literal text. The restore must not turn them
        // into a quote or a line break.
        note("Say &quot;hi&quot; <br> now", 0);
        BackupActivity first = Robolectric.setupActivity(BackupActivity.class);
        first.findViewById(R.id.bottom_btn).performClick();
        waitFor(() -> first.backupItems.size() == 1);

        FreshInstall.wipe();
        BackupActivity second = Robolectric.setupActivity(BackupActivity.class);
        second.backupAdapter.getView(0, null, second.backupListView).findViewById(R.id.left_layout).performClick();
        second.findViewById(R.id.bottom_btn).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.gnotes_dialog_positive).performClick();
        waitFor(() -> second.selectedItems.isEmpty());

        // Matched with like on the prefix, so the note is found even if its text changed, and the
        // next assertion then shows how.
        List<Note2> restored = Note2.queryForUser(app.getAccountId(), NoteColumn.content.name() + " like ?",
                new String[]{"Say%"}, app.getDatabase());
        assertEquals(1, restored.size());
        assertEquals("Say &quot;hi&quot; <br> now", restored.get(0).content);
    }

    @Test
    public void aFourthBackupNeedsPro() throws Exception {
        note("Buy milk", 0);
        // Three backup folders under Local_User make the next backup the fourth.
        for (String minute : new String[]{"201501010900", "201501010901", "201501010902"}) {
            assertTrue(new File(AppFiles.GNOTES_BACKUP_DIR, "Local_User/" + minute).mkdirs());
        }
        BackupActivity screen = Robolectric.setupActivity(BackupActivity.class);
        screen.findViewById(R.id.bottom_btn).performClick();
        // Instead of a fourth backup, an options dialog shows, and listBackups still counts three.
        Dialog upsell = ShadowDialog.getLatestDialog();
        assertTrue(upsell instanceof OptionsDialog && upsell.isShowing());
        assertEquals(3, screen.listBackups().size());
    }

    @Test
    public void theWeeklyCopyOfTheDatabaseComesBackOnANewInstall() throws Exception {
        try {
            makeTheWeeklyCopy();

            FreshInstall.wipe();
            // Opening the notes list on the wiped install offers the restore; the positive button
            // accepts it.
            Robolectric.setupActivity(NotesListActivity.class);
            Dialog offer = ShadowDialog.getLatestDialog();
            offer.findViewById(R.id.gnotes_dialog_positive).performClick();
            // the wait dialog comes first; the restore is done when the success dialog shows
            waitFor(() -> app.getString(R.string.dbbackup_restore_success).equals(((TextView)
                    ShadowDialog.getLatestDialog().findViewById(R.id.gnotes_dialog_message)).getText().toString()));
            app.getDatabase().close();
            assertEquals(1, Note2.countAll(app.getDatabase()));
        } finally {
            org.apache.commons.io.FileUtils.deleteDirectory(AppFiles.GNOTES_AUTO_BACKUP_DIR);
        }
    }

    @Test
    public void aWeeklyCopyThatCannotBeReadIsNotReportedAsRestored() throws Exception {
        try {
            makeTheWeeklyCopy();
            // a folder stands where the copy of the lock pattern would be
            assertTrue(AppFiles.GNOTES_STRAW_PATTERN.mkdirs());

            FreshInstall.wipe();
            Robolectric.setupActivity(NotesListActivity.class);
            ShadowDialog.getLatestDialog().findViewById(R.id.gnotes_dialog_positive).performClick();
            Dialog wait = ShadowDialog.getLatestDialog();
            // The wait dialog must close with no later dialog after it, so no success message
            // appears for the unreadable copy.
            waitFor(() -> !wait.isShowing());
            assertSame(wait, ShadowDialog.getLatestDialog());
        } finally {
            org.apache.commons.io.FileUtils.deleteDirectory(AppFiles.GNOTES_AUTO_BACKUP_DIR);
        }
    }

    /**
     * Saves a note and lets the weekly check copy the database, then the settings; there is no lock
     * pattern to copy.
     */
    private void makeTheWeeklyCopy() throws Exception {
        // Read permission on storage is granted before the check task runs.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        note("Buy milk", 0);
        BackupRestoreHelper.getInstance().startCheckTask();
        // Both files must exist before the test goes on: the database copy and the settings copy.
        waitFor(() -> FileMaintenance.getStrawBackupFile() != null && AppFiles.GNOTES_STRAW_SP.exists());
    }

    /**
     * Inserts a text note for the current account in the given folder and returns what insert
     * returns.
     */
    private Note2 note(String content, long folderId) {
        Note2 note = new Note2();
        note.userId = app.getAccountId();
        note.kind = Kind.TEXT;
        note.content = content;
        note.folderId = folderId;
        return Note2.insert(note, app.getDatabase());
    }
}
