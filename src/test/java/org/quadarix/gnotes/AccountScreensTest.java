/*
 * Robolectric tests that drive the real account and sign-in screens against one in-process
 * NotesSyncServer, shared by the whole class. Every test starts from FreshInstall.begin and acts
 * as a user would, by clicking views and typing into fields. waitFor polls for the asynchronous
 * outcomes: toasts, started activities and stored values.
 */
package org.quadarix.gnotes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.quadarix.gnotes.FreshInstall.waitFor;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Environment;
import android.support.design.widget.TextInputLayout;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.net.URL;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.quadarix.gnotes.activity.LoginActivity;
import org.quadarix.gnotes.service.UserProStore;
import org.quadarix.gnotes.sync.SyncHelper;
import org.quadarix.stub.sync.NotesSyncServer;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Account info (account, Pro row, avatar, sign-out), asking again for a refused password, and the
 * sign-in screen's messages.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountScreensTest {

    /**
     * Shared by all tests, so accounts persist between them; each test uses its own address to
     * avoid collisions.
     */
    private static NotesSyncServer server;
    private final GNotesApplication app = GNotesApplication.getInstance();

    @BeforeClass
    public static void startServer() throws Exception {
        server = NotesSyncServer.start(0);
        server.trustInThisJvm();
    }

    @AfterClass
    public static void stopServer() {
        // Stopped once, after the last test of the class.
        server.stop();
    }

    @Before
    public void begin() {
        FreshInstall.begin();
    }

    @Test
    public void accountInfoShowsTheAccountAndSignOutReturnsToLocalMode() throws Exception {
        // Every test that needs an account asserts -1 from FreshInstall.sign before going on.
        assertEquals(-1, FreshInstall.sign(server, true, "info@example.com", "secret1"));
        AccountInfoActivity screen = Robolectric.setupActivity(AccountInfoActivity.class);
        assertEquals("info@example.com", text(screen, R.id.email_summary));
        // A newly signed-in account has never synced.
        assertEquals(screen.getString(R.string.account_info_never_synced), text(screen, R.id.summary_sync_time));
        assertEquals(screen.getString(R.string.upgrade_pro), text(screen, R.id.title_upgrade));

        screen.findViewById(R.id.sign_out_btn).performClick();
        // Confirms sign-out through the positive button of the dialog that just opened.
        ShadowDialog.getLatestDialog().findViewById(R.id.gnotes_dialog_positive).performClick();
        assertTrue(screen.isFinishing());
        assertTrue(app.getAccount().isLocalMode());
    }

    @Test
    public void aCroppedAvatarIsUploadedAndItsAddressKept() throws Exception {
        assertEquals(-1, FreshInstall.sign(server, true, "face@example.com", "secret1"));
        AccountInfoActivity screen = Robolectric.setupActivity(AccountInfoActivity.class);
        File cropped = new File(app.getExternalFilesDir(Environment.DIRECTORY_PICTURES), "Cropped_avatar.png");
        try (FileOutputStream out = new FileOutputStream(cropped)) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // Delivers request code 10002 with RESULT_OK straight to the screen, with the PNG above
        // already in place.
        screen.onActivityResult(10002, Activity.RESULT_OK, new Intent());
        UserProStore store = new UserProStore();
        // String.valueOf turns a still-missing value into "null", so the wait keeps polling
        // instead of failing.
        waitFor(() -> String.valueOf(store.getUserCode(app.getAccountId())).startsWith("https://file."));
        // Checks that the server really holds a file at the stored address's path.
        assertNotNull(server.file(new URL(store.getUserCode(app.getAccountId())).getPath()));
    }

    @Test
    public void aRefusedPasswordIsAskedForAgainAndSyncGoesOn() throws Exception {
        assertEquals(-1, FreshInstall.sign(server, true, "auth@example.com", "secret1"));
        // the password changed elsewhere: the stored token and password are refused
        app.getAccount().setPassword("old-one");
        app.getAccount().saveAccessToken("expired");
        NotesListActivity list = Robolectric.setupActivity(NotesListActivity.class);
        // This sync meets the refused credentials and should open the password dialog.
        SyncHelper.getInstance().syncManual(list, null);
        Intent[] asked = new Intent[1];
        // Each poll consumes one started intent; only the one for RetrieveAuthDialogActivity is
        // kept, and any others are dropped.
        waitFor(() -> {
            Intent started = shadowOf(list).getNextStartedActivity();
            if (started != null && started.getComponent() != null && started.getComponent()
                    .getClassName().equals(RetrieveAuthDialogActivity.class.getName())) {
                asked[0] = started;
            }
            return asked[0] != null;
        });

        RetrieveAuthDialogActivity dialog = Robolectric.buildActivity(RetrieveAuthDialogActivity.class, asked[0]).setup().get();
        dialog.passwordEdit.setText("wrong12");
        dialog.dialog.findViewById(R.id.gnotes_dialog_positive).performClick();
        // A wrong password gives the verify_failed toast and leaves the dialog open.
        waitFor(() -> dialog.getString(R.string.verify_failed).equals(ShadowToast.getTextOfLatestToast()));
        dialog.passwordEdit.setText("secret1");
        dialog.dialog.findViewById(R.id.gnotes_dialog_positive).performClick();
        // The right password closes the dialog, and the next line checks it was stored.
        waitFor(dialog::isFinishing);
        assertEquals("secret1", app.getAccount().getPassword());

        // With the new password stored, a manual sync now has to complete.
        FreshInstall.sync(() -> SyncHelper.getInstance().syncManual(list, null));
    }

    @Test
    public void aWrongPasswordAndAnUnknownUserEachGetTheirOwnMessage() throws Exception {
        server.createUser("known@example.com", "secret1");
        // Points the login screen at the stub server; it is cleared in finally so later tests do
        // not see it.
        System.setProperty("gnotes.sync.domain", server.domain());
        try {
            // The messages are compared as literal strings.
            signIn("known@example.com", "wrong12", "Wrong user name or password");
            signIn("nobody@example.com", "secret1", "The user does not exist");
        } finally {
            System.clearProperty("gnotes.sync.domain");
        }
    }

    @Test
    public void forgotPasswordOpensTheResetPageForTheTypedAddress() {
        LoginActivity screen = Robolectric.setupActivity(LoginActivity.class);
        // The first click opens the notes-server page; the fields below belong to that page.
        screen.findViewById(R.id.btn_sign_in).performClick();
        ((TextInputLayout) screen.findViewById(R.id.username)).getEditText()
                .setText(" Bob@Example.com ");
        screen.findViewById(R.id.forget_password).performClick();
        Intent browser = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        // The typed spaces and capitals are gone from the query: the address is trimmed and
        // lower-cased.
        assertEquals("https://main-sync.example/forgot_password?email=bob@example.com",
                browser.getDataString());
    }

    /** Signs in on the login screen's notes-server page, as a user does, and waits for the message. */
    private static void signIn(String email, String password, String message) throws Exception {
        LoginActivity screen = Robolectric.setupActivity(LoginActivity.class);
        screen.findViewById(R.id.btn_sign_in).performClick();
        ((TextInputLayout) screen.findViewById(R.id.username)).getEditText().setText(email);
        ((TextInputLayout) screen.findViewById(R.id.password)).getEditText().setText(password);
        // Cleared so a toast left over from an earlier sign-in is not taken for this one.
        ShadowToast.reset();
        screen.findViewById(R.id.btn_sign_in).performClick();
        // Waits for any toast, then checks that its text is the expected message.
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(message, ShadowToast.getTextOfLatestToast());
    }

    private static String text(Activity screen, int id) {
        // Reads a view's current text as a String, for comparison with expected values.
        return ((TextView) screen.findViewById(id)).getText().toString();
    }
}
