/*
 * Robolectric tests drive the About settings screen and the screens it opens. One notes sync
 * server runs for the whole class. Each test gets its own update server on a free port, serving
 * files from that test's temporary folder, and the server's URL is passed to the app through the
 * "gnotes.update.url" system property. Tests decide which build the update check finds by writing
 * files with hold. serveOnce sets up a one-request loopback HTTP server that can break off or
 * stall a download. A download counts as offered for install only if UpgradeActivity starts
 * another activity.
 */
package org.quadarix.gnotes;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.CountDownLatch;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.quadarix.gnotes.util.SystemUtils;
import org.quadarix.stub.sync.NotesSyncServer;
import org.quadarix.stub.update.UpdateServer;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

/**
 * Settings → About → check for updates, against the update server stand-in; a download that breaks
 * off or is left is not installed.
 */
@RunWith(RobolectricTestRunner.class)
public class GNotesPreferencesSubAboutTest {

    /** The app's own store page, as the list's rate card opens it. */
    private static final String STORE_PAGE = "market://details?id=org.quadarix.gnotes";
    /**
     * Shared by every test in the class: startServer starts it once and stopServer stops it after
     * the last test.
     */
    private static NotesSyncServer server;

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private UpdateServer updates;

    @BeforeClass
    public static void startServer() throws Exception {
        // Port 0 lets the system pick a free port.
        server = NotesSyncServer.start(0);
        // Called once, before any test runs, so it holds for every test in the class.
        server.trustInThisJvm();
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Before
    public void startUpdates() throws Exception {
        // Clears any Pro state an earlier test left, since one test makes its account Pro.
        ServerAccount.forgetProState();
        // A new server for each test, reading from this test's own temporary folder, so files
        // written by hold do not reach the next test.
        updates = UpdateServer.start(0, folder.getRoot());
        // The app takes the update location from this property, so it must be set before any
        // activity checks for updates.
        System.setProperty("gnotes.update.url", updates.url());
    }

    @After
    public void stopUpdates() {
        // Cleared before the server stops, so later tests do not see a URL whose server is gone.
        System.clearProperty("gnotes.update.url");
        updates.stop();
    }

    /** Taps "check for updates" and waits for the answer's dialog (the progress dialog has no message). */
    private Dialog check(GNotesPreferencesSubAbout about) throws Exception {
        // Recorded first so the wait can tell the answer's dialog apart from a dialog that was
        // already showing.
        final Dialog before = ShadowDialog.getLatestDialog();
        GNotesPreferencesSubMoreTest.click(about, "prefkey_check_update");
        // A progress dialog with an empty message appears first, so waiting only for a new dialog
        // would return that one instead of the answer.
        FreshInstall.waitFor(() -> ShadowDialog.getLatestDialog() != before
                && !message(ShadowDialog.getLatestDialog()).isEmpty());
        return ShadowDialog.getLatestDialog();
    }

    private static String message(Dialog dialog) {
        return ((TextView) dialog.findViewById(R.id.gnotes_dialog_message)).getText().toString();
    }

    /**
     * For package p, version code 7 and name "9.9", writes p.properties holding
     * "versionCode=7\nversionName=9.9\n". The assertions show the update server answers from this
     * file.
     */
    private void hold(String packageName, long versionCode, String versionName) throws Exception {
        Files.write(new File(folder.getRoot(), packageName + ".properties").toPath(),
                ("versionCode=" + versionCode + "\nversionName=" + versionName + "\n").getBytes(StandardCharsets.UTF_8));
    }

    @Test
    public void proUsersLearnOfTheNewerBuildTheServerHoldsAndDownloadIt() throws Exception {
        // Signed up but not yet Pro, so the first tap does not check for updates.
        ServerAccount.signUp(server, "update@example.com");
        GNotesPreferencesSubAbout about = Robolectric.setupActivity(GNotesPreferencesSubAbout.class);
        GNotesPreferencesSubMoreTest.click(about, "prefkey_check_update");
        // A user who is not Pro is sent to the store page instead.
        assertEquals(STORE_PAGE, shadowOf(about).getNextStartedActivity().getDataString());

        ServerAccount.makePro(server, "update@example.com");
        // The version code comes back as a string and is parsed so it can be compared and
        // incremented.
        long current = Long.parseLong(SystemUtils.getVersionCode(about));
        // With the same version code held, nothing is newer, so the answer is the "already new"
        // message.
        hold(about.getPackageName(), current, "current");
        assertEquals(about.getString(R.string.check_update_already_new), message(check(about)));

        // A code one above the installed one counts as newer. The message then names the installed
        // version name and "9.9".
        hold(about.getPackageName(), current + 1, "9.9");
        byte[] apk = "the newer build".getBytes(StandardCharsets.UTF_8);
        // These bytes, stored as <package>.apk, are what the download should fetch byte for byte.
        Files.write(new File(folder.getRoot(), about.getPackageName() + ".apk").toPath(), apk);
        Dialog answer = check(about);
        assertEquals(about.getString(R.string.check_update_needupdate_msg,
                SystemUtils.getVersionName(about), "9.9"), message(answer));

        // The positive button only starts an activity. The test builds UpgradeActivity from that
        // recorded intent itself.
        answer.findViewById(R.id.gnotes_dialog_positive).performClick();
        Intent upgrade = shadowOf(about).getNextStartedActivity();
        final UpgradeActivity download = Robolectric.buildActivity(UpgradeActivity.class, upgrade).setup().get();
        // The download activity finishes itself once the file is saved and the install is started.
        FreshInstall.waitFor(download::isFinishing);
        // The APK is saved in the app's private files as upgrade.apk, with the same bytes the
        // server holds.
        assertArrayEquals(apk, Files.readAllBytes(download.getFileStreamPath("upgrade.apk").toPath()));
        Intent install = shadowOf(download).getNextStartedActivity();
        // The install intent points at the file through the app's FileProvider authority, not at a
        // file path.
        assertEquals("content://" + download.getPackageName() + ".fileprovider/files/upgrade.apk", install.getDataString());
        // Masks out the other flags and checks only that read permission is granted on the content
        // URI.
        assertEquals(Intent.FLAG_GRANT_READ_URI_PERMISSION, install.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION);
    }

    @Test
    public void aDownloadThatBreaksOffIsNotOfferedForInstall() throws Exception {
        // cut short of its Content-Length, and broken off inside a chunk (a read error)
        for (String cut : new String[] {"Content-Length: 100\r\n\r\n0123456789",
                "Transfer-Encoding: chunked\r\n\r\n64\r\n0123456789"}) {
            // A latch already at zero sends the empty rest at once, then the socket closes, so the
            // body ends short.
            UpgradeActivity download = upgrade(serveOnce(cut, new CountDownLatch(0), ""));
            TextView status = (TextView) download.findViewById(R.id.progressLabel);
            // Waits for the progress label to show the failure text.
            FreshInstall.waitFor(() -> download.getString(R.string.upgrade_label_fail).equals(status.getText().toString()));
            // No install activity is started for a broken download.
            assertNull(shadowOf(download).getNextStartedActivity());
        }
    }

    @Test
    public void leavingTheScreenMidDownloadStopsItAndNothingIsInstalled() throws Exception {
        // Held closed, so the server stops after the first 10 of 20 bytes until the test lets it
        // go.
        CountDownLatch rest = new CountDownLatch(1);
        UpgradeActivity download = upgrade(serveOnce("Content-Length: 20\r\n\r\n0123456789", rest, "0123456789"));
        TextView status = (TextView) download.findViewById(R.id.progressLabel);
        // 10 of 20 bytes gives 50%, so the download is known to be in the middle.
        FreshInstall.waitFor(() -> status.getText().toString().startsWith("50%"));
        download.finish(); // as Back does
        // The other 10 bytes are sent only after finish. The transfer itself could then complete,
        // so the later null check shows that leaving the screen is what blocks the install.
        rest.countDown();
        // The private task field is read so the test can wait for the task to end before checking
        // that no install started.
        AsyncTask<?, ?, ?> task = ReflectionHelpers.getField(download, "upgradeTask");
        // Without this wait the assertion could run before the task had a chance to start an
        // install.
        FreshInstall.waitFor(() -> task.getStatus() == AsyncTask.Status.FINISHED);
        assertNull(shadowOf(download).getNextStartedActivity());
    }

    /**
     * The download URL goes in through the "download_file_url" extra, as the About screen's intent
     * carries it.
     */
    private static UpgradeActivity upgrade(String url) {
        return Robolectric.buildActivity(UpgradeActivity.class, new Intent().putExtra("download_file_url", url))
                .setup().get();
    }

    /** Answers one request on this machine: a 200 with the head and first bytes given, the rest once let go. */
    private static String serveOnce(String first, CountDownLatch letGo, String rest) throws Exception {
        // Binds loopback only, port 0 for a free port, with a backlog of 1 because only one
        // request is answered.
        ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
        new Thread(() -> {
            // Both sockets close when the block ends, so any later request is refused.
            try (ServerSocket listening = server; Socket client = listening.accept()) {
                BufferedReader request = new BufferedReader(new InputStreamReader(client.getInputStream(), StandardCharsets.US_ASCII));
                // Reads header lines until the blank line that ends them. A connection that closes
                // early makes readLine return null, and the resulting exception is swallowed
                // below.
                while (!request.readLine().isEmpty()) {
                    // skip the request's head
                }
                OutputStream out = client.getOutputStream();
                // "first" must carry its own headers, the blank line and the first body bytes,
                // since only the status line is added here.
                out.write(("HTTP/1.1 200 OK\r\n" + first).getBytes(StandardCharsets.US_ASCII));
                // Flushed so the client gets the first part before the thread blocks on the latch.
                out.flush();
                letGo.await();
                out.write(rest.getBytes(StandardCharsets.US_ASCII));
            } catch (Exception ignored) {
                // the app's side has hung up
            }
        }).start();
        // Built from the same loopback address the socket is bound to.
        return "http://" + InetAddress.getLoopbackAddress().getHostAddress() + ":" + server.getLocalPort() + "/upgrade.apk";
    }

    @Test
    public void theForcedUpgradeNoticeOpensTheStorePage() {
        // The notice's dialog is already showing once setup returns.
        UpgradeNeedDialogActivity notice = Robolectric.setupActivity(UpgradeNeedDialogActivity.class);
        ShadowDialog.getLatestDialog().findViewById(R.id.gnotes_dialog_positive).performClick();
        assertEquals(STORE_PAGE, shadowOf(notice).getNextStartedActivity().getDataString());
    }

    @Test
    public void aboutShowsTheAppsVersion() {
        GNotesPreferencesSubAbout about = Robolectric.setupActivity(GNotesPreferencesSubAbout.class);
        // The summary is the base text, a space, and the version name of the build under test,
        // here 0.1.0.
        assertEquals(about.getString(R.string.preferences_check_update_summary) + " 0.1.0",
                about.findPreference("prefkey_check_update").getSummary().toString());
    }

    @Test
    public void recommendSharesTheAppAndTheWebsiteIsTheAccountsSite() throws Exception {
        // The site link follows the server the account signed up with, so an account is needed
        // first.
        ServerAccount.signUp(server, "about@example.com");
        GNotesPreferencesSubAbout about = Robolectric.setupActivity(GNotesPreferencesSubAbout.class);
        GNotesPreferencesSubMoreTest.click(about, "prefkey_share_app");
        // The share goes through a chooser, which wraps the send intent in EXTRA_INTENT.
        Intent share = shadowOf(about).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals(about.getString(R.string.share_content), share.getStringExtra(Intent.EXTRA_TEXT));

        GNotesPreferencesSubMoreTest.click(about, "prefkey_visit_official_website");
        // The website is opened over https at the sync server's domain.
        assertEquals("https://" + server.domain(), shadowOf(about).getNextStartedActivity().getDataString());
    }
}
