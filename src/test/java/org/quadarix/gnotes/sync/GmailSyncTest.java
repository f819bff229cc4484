/*
 * Exercises e-mail account sign-in and sync against a mailbox kept as files in a temporary folder.
 * Before each test, static singletons are cleared and the mail code is pointed at that folder
 * through k9.mailbox.root, with an account file holding the password. signIn drives the login
 * screen, note inserts straight into the database, sync runs a full sync, and texts reads back the
 * message files in a folder. These checks show notes becoming messages, an edit made in the
 * mailbox coming back, a deletion moving to the trash, an emptied folder deleting nothing, and
 * refusals of a wrong password or of the browser flow.
 */
package org.quadarix.gnotes.sync;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.quadarix.gnotes.FreshInstall.waitFor;
import static org.robolectric.Shadows.shadowOf;

import android.support.design.widget.TextInputLayout;

import com.fsck.k9.c.j;
import com.fsck.k9.c.n;
import com.fsck.k9.c.c.l;
import com.fsck.k9.c.d.e;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.quadarix.gnotes.FreshInstall;
import org.quadarix.gnotes.GNotesApplication;
import org.quadarix.gnotes.R;
import org.quadarix.gnotes.activity.LoginActivity;
import org.quadarix.gnotes.attachment.Note2;
import org.quadarix.gnotes.helper.NoteTransferManager;
import org.quadarix.gnotes.prefs.AppPreferences;
import org.quadarix.gnotes.service.NoteManager;
import org.quadarix.gnotes.xoauth.EmailCheckAccount;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/**
 * E-mail (IMAP) account sign-in and sync against the K-9 stand-in's mailbox on this machine: one
 * message per note in the Notes folder, an edit made there comes back, a deleted note goes to the
 * trash, a wrong password is refused; the browser sign-in (no Google account on the device) with
 * no route to Google.
 */
@RunWith(RobolectricTestRunner.class)
public class GmailSyncTest {

    private static final String USER = "me@gmail.com";

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private final GNotesApplication app = GNotesApplication.getInstance();
    private File mailbox;

    @Before
    public void setUpMailbox() throws Exception {
        // singletons that keep the previous test's application
        ReflectionHelpers.setStaticField(SyncService.class, "staticService", null);
        for (Class<?> type : new Class<?>[]{AppPreferences.class, NoteTransferManager.class}) {
            ReflectionHelpers.setStaticField(type, "instance", null);
        }
        // TemporaryFolder gives each test a new root, so every test starts with an empty mailbox.
        System.setProperty("k9.mailbox.root", folder.getRoot().getPath());
        mailbox = folder.newFolder(USER);
        // The password here is what signIn("secret") matches and what signIn("guess") does not.
        Files.write(new File(mailbox, ".account").toPath(), "password=secret\n".getBytes(StandardCharsets.UTF_8));
    }

    @Test
    public void signsInWithItsPassword() throws Exception {
        // A finishing login activity is the sign that the credentials were accepted.
        assertTrue(signIn("secret").isFinishing());
        assertEquals(USER, app.getAccount().getEmail());
        assertTrue(SyncService.getInstance().getSyncManager() instanceof org.quadarix.gnotes.sync.manager.SyncEmailManager);
    }

    @Test
    public void wrongPasswordIsRefused() throws Exception {
        LoginActivity activity = signIn("guess");
        assertFalse(activity.isFinishing());
        assertEquals(app.getString(R.string.preferences_authorize_faild), ShadowToast.getTextOfLatestToast());
        // A refused sign-in must leave no sync account behind.
        assertFalse(app.getAccount().hasSyncAccount());
    }

    @Test
    public void browserSignInWithNoRouteToGoogleEndsInItsFailureMessage() throws Exception {
        shadowOf(app).grantPermissions(android.Manifest.permission.READ_CONTACTS);
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        activity.findViewById(R.id.btn_sign_in_gmail).performClick();
        activity.findViewById(R.id.btn_authorize).performClick();
        // The test waits for this exact log line, which the browser sign-in writes when it cannot
        // reach Google.
        waitFor(() -> ShadowLog.getLogsForTag("GMailBrowserLogin").stream()
                .anyMatch(log -> log.msg.equals("Failed to retrieve configuration for Google")));
        assertFalse(activity.isFinishing());
        assertFalse(app.getAccount().hasSyncAccount());
    }

    @Test
    public void notesBecomeMessagesAndAnEditThereComesBack() throws Exception {
        signIn("secret");
        Note2 note = note("Buy milk");
        sync();
        List<String> texts = texts("Notes");
        assertEquals(1, texts.size());
        assertTrue(texts.get(0).contains("Buy milk"));

        // another device changes the note: its new copy replaces the old message
        j notes = new e(new EmailCheckAccount(app, USER, "secret")).a("Notes");
        n old = notes.a((com.fsck.k9.a.b_2) null)[0];
        l edited = new l();
        // The message file is found by old.a() plus ".eml" inside the Notes directory, and its
        // text is then replaced.
        edited.load(new ByteArrayInputStream(Files.readAllBytes(new File(mailbox, "Notes/" + old.a() + ".eml").toPath())), true);
        edited.setText("Buy oat milk", "UTF-8");
        notes.a(System.currentTimeMillis(), new n[]{edited}, null);
        notes.a(new n[]{old}, (String) null);
        notes.d();
        sync();
        // After the second sync, the local note carries the text changed in the mailbox.
        assertEquals("Buy oat milk", Note2.findById(app.getAccountId(), note.noteId, app.getDatabase()).content);
    }

    @Test
    public void deletedNoteGoesToTheTrash() throws Exception {
        signIn("secret");
        Note2 note = note("Old list");
        sync();
        new NoteManager().deleteNoteBySid(note.noteId, app.getAccountId());
        sync();
        assertTrue(texts("Notes").isEmpty());
        // The deleted note's message must now sit under the "[Gmail]/Trash" folder name and
        // nowhere in Notes.
        assertTrue(texts("[Gmail]/Trash").get(0).contains("Old list"));
    }

    @Test
    public void anEmptiedNotesFolderTrashesNoSyncedNote() throws Exception {
        signIn("secret");
        Note2 note = note("Keep me");
        sync();
        // the Notes label loses every message between two syncs
        j notes = new e(new EmailCheckAccount(app, USER, "secret")).a("Notes");
        notes.a(notes.a((com.fsck.k9.a.b_2) null), (String) null);
        notes.d();
        // The folder is checked empty before syncing, so the later assert really covers the
        // emptied case.
        assertTrue(texts("Notes").isEmpty());
        sync();
        // Every message disappearing from the folder must not count as the note being deleted
        // elsewhere.
        assertNotNull("the note was trashed", Note2.findById(app.getAccountId(), note.noteId, app.getDatabase()));
    }

    /** Signs in on the login screen's e-mail page, as a user does. */
    private LoginActivity signIn(String password) throws Exception {
        final LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        activity.findViewById(R.id.btn_sign_in_gmail).performClick();
        ((TextInputLayout) activity.findViewById(R.id.username)).getEditText().setText(USER);
        ((TextInputLayout) activity.findViewById(R.id.password)).getEditText().setText(password);
        activity.findViewById(R.id.btn_sign_in).performClick();
        // The wait ends on either outcome, finishing or a toast, so the same helper serves both
        // the accepted and the refused sign-in.
        waitFor(() -> activity.isFinishing() || ShadowToast.getTextOfLatestToast() != null);
        return activity;
    }

    private Note2 note(String content) {
        Note2 note = new Note2();
        note.userId = app.getAccountId();
        note.content = content;
        return Note2.insert(note, app.getDatabase());
    }

    /** The texts of the messages in a folder of the mailbox. */
    private List<String> texts(String folderName) throws Exception {
        List<String> texts = new ArrayList<String>();
        // listFiles returns null when the folder does not exist, which is turned into an empty
        // array so texts gives an empty list.
        File[] files = new File(mailbox, folderName).listFiles((dir, name) -> name.endsWith(".eml"));
        for (File file : files == null ? new File[0] : files) {
            texts.add(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
        }
        return texts;
    }

    /** A manual sync (the list's sync button) run to its end. */
    private static void sync() throws Exception {
        FreshInstall.sync(() -> SyncService.getInstance().startSync(16));
    }
}
