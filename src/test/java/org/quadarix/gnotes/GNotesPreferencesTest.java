/*
 * Tests the settings hub: which screen each row starts, the feedback mail, the notice shown when
 * the app is installed on external storage, and the promotion page opened from the toolbar. The
 * sync server runs for the whole class. Only the first test signs up an account, and the feedback
 * test expects the mail body to report Local Mode. Rows are tapped through
 * GNotesPreferencesSubMoreTest.click, and started screens are read from the activity shadow.
 */
package org.quadarix.gnotes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.quadarix.gnotes.prefs.AppPreferences;
import org.quadarix.gnotes.promotion.PromotionAppStoreActivity;
import org.quadarix.gnotes.promotion.PromotionWebCache;
import org.quadarix.gnotes.util.SystemUtils;
import org.quadarix.stub.sync.NotesSyncServer;
import org.quadarix.widget.MoveBackDialog;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** The settings hub: its rows, feedback by mail, the SD-card notice and the promotion page. */
@RunWith(RobolectricTestRunner.class)
public class GNotesPreferencesTest {

    /**
     * Shared by every test in the class.
     */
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

    /**
     * Taps the row, takes the next started intent and loads the class its component names, so the
     * checks compare classes. A row that starts nothing leaves a null intent and throws here.
     */
    private static Class<?> opened(GNotesPreferences hub, String key) throws Exception {
        GNotesPreferencesSubMoreTest.click(hub, key);
        return Class.forName(shadowOf(hub).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void withAnAccountTheRowsOpenTheirScreensAndTheListLearnsOfTheAccount() throws Exception {
        ServerAccount.forgetProState();
        ServerAccount.signUp(server, "hub@example.com");
        GNotesPreferences hub = Robolectric.setupActivity(GNotesPreferences.class);
        // The connected row's summary is the account label, a colon and the signed-up address.
        assertEquals(hub.getString(R.string.gnotes_account) + ": hub@example.com",
                hub.findPreference("prefkey_connected").getSummary());

        assertEquals(AccountInfoActivity.class, opened(hub, "prefkey_connected"));
        assertEquals(GNotesPreferencesSubSync.class, opened(hub, "prefkey_sync_setting"));
        assertEquals(GNotesPreferencesSubSecurity.class, opened(hub, "prefkey_security"));
        assertEquals(GNotesReminderSubPreferences.class, opened(hub, "preferences_reminder"));
        assertEquals(BackupActivity.class, opened(hub, "prefkey_backup"));
        assertEquals(GNotesPreferencesSubMore.class, opened(hub, "preferences_more"));
        assertEquals(GNotesPreferencesSubAbout.class, opened(hub, "prefkey_about"));
        // Finishing without setting a result leaves code 0, RESULT_CANCELED.
        hub.finish();
        assertEquals(0, shadowOf(hub).getResultCode());
    }

    @Test
    public void feedbackOpensAMailToSupportWithTheDeviceAndVersion() throws Exception {
        final GNotesPreferences hub = Robolectric.setupActivity(GNotesPreferences.class);
        GNotesPreferencesSubMoreTest.click(hub, "prefkey_feed_back");
        final Intent[] mail = new Intent[1];
        // The mail starts asynchronously; the one-element array lets the lambda keep the intent it
        // found, since a lambda can only capture effectively final locals.
        FreshInstall.waitFor(() -> (mail[0] = shadowOf(hub).getNextStartedActivity()) != null);

        assertEquals(Intent.ACTION_SENDTO, mail[0].getAction());
        // The support address carries the version code after the plus sign of its local part.
        assertEquals("mailto:support+gnotes-" + SystemUtils.getVersionCode(hub) + "@mailbox.example",
                mail[0].getDataString());
        assertEquals("Feedback", mail[0].getStringExtra(Intent.EXTRA_SUBJECT));
        String body = mail[0].getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(body, body.contains("VersionName:" + SystemUtils.getVersionName(hub)));
        assertTrue(body, body.contains("Local Mode"));
        // The last dialog shown on the way to the mail must be dismissed once the mail has
        // started.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void onTheSdCardTheReminderRowTellsToMoveBackAndOpensTheAppSettings() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        PackageInfo info = app.getPackageManager().getPackageInfo(app.getPackageName(), 0);
        // Sets the external-storage flag on the package's info and re-registers it with the shadow
        // package manager before the hub is created, so the hub sees the app as installed on the
        // SD card.
        info.applicationInfo.flags |= ApplicationInfo.FLAG_EXTERNAL_STORAGE;
        shadowOf(app.getPackageManager()).installPackage(info);

        GNotesPreferences hub = Robolectric.setupActivity(GNotesPreferences.class);
        GNotesPreferencesSubMoreTest.click(hub, "preferences_reminder");
        assertTrue(ShadowDialog.getLatestDialog() instanceof MoveBackDialog);
        // The positive button of the move-back dialog opens this app's details page in system
        // settings.
        ShadowDialog.getLatestDialog().findViewById(R.id.gnotes_dialog_positive).performClick();
        Intent settings = shadowOf(hub).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals("package:" + app.getPackageName(), settings.getDataString());
    }

    @Test
    public void theToolbarButtonOpensTheKeptRecommendedAppsPage() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        File page = PromotionWebCache.getCacheFile(app);
        // Writes the cached promotion page and sets the flag that marks it cached, both before the
        // hub is created.
        Files.write(page.toPath(), "<html>apps</html>".getBytes(StandardCharsets.UTF_8));
        AppPreferences.getInstance().setHasCachedSplashy(true);

        GNotesPreferences hub = Robolectric.setupActivity(GNotesPreferences.class);
        View button = hub.findViewById(R.id.right_btn);
        assertEquals(R.drawable.app_store_icon_promotion,
                shadowOf(((ImageView) button).getDrawable()).getCreatedFromResId());
        button.performClick();
        Intent intent = shadowOf(hub).getNextStartedActivity();
        PromotionAppStoreActivity store = Robolectric.buildActivity(PromotionAppStoreActivity.class, intent).setup().get();
        // The WebView is read as the first child of the content frame.
        WebView web = (WebView) ((ViewGroup) store.findViewById(android.R.id.content)).getChildAt(0);
        // The page is loaded from the cached file's absolute path.
        assertEquals("file://" + page.getAbsolutePath(), shadowOf(web).getLastLoadedUrl());
    }
}
