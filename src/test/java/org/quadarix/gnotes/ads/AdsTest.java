/*
 * Checks that the NoteDetailAds slot, once a remote config file enables it, puts one view into a
 * placeholder container yet reports no loaded ad, and that the same load leaves the container
 * empty after the account becomes Pro. A sync server shared by the class serves the sign-up and
 * the Pro change. A config host serving a file from a temporary folder runs only while the
 * application re-reads its config. The order matters: the config is fetched first, then the slot's
 * reserve time is backdated, then the account is signed up, and only then are the loads run.
 */
package org.quadarix.gnotes.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.preference.PreferenceManager;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.quadarix.gnotes.GNotesApplication;
import org.quadarix.gnotes.FreshInstall;
import org.quadarix.gnotes.ServerAccount;
import org.quadarix.gnotes.UpgradeNeedDialogActivity;
import org.quadarix.stub.promo.ConfigServer;
import org.quadarix.stub.sync.NotesSyncServer;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The note detail's ad slot on the ad stand-in: turned on by the remote config, it gets no ad; Pro users get no slot. */
@RunWith(RobolectricTestRunner.class)
public class AdsTest {

    /**
     * Started once for the whole class and stopped after it, so every test in the class talks to
     * the same server and its accounts.
     */
    private static NotesSyncServer server;

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @BeforeClass
    public static void startServer() throws Exception {
        // Port 0 lets the system pick any free port, so runs never clash over a fixed number.
        server = NotesSyncServer.start(0);
        server.trustInThisJvm();
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    /** How many views the slot puts in a container: its ad view, once it made one. */
    private static int shown(Activity activity) {
        // A new container for every call, so the child count reflects only this one show call and
        // never views left over from an earlier call.
        AdsPlaceHolderLayout container = new AdsPlaceHolderLayout(activity);
        AdsManager.show(container, "NoteDetailAds");
        return container.getChildCount();
    }

    @Test
    public void theSlotTheConfigTurnsOnLoadsNoAdAndProUsersGetNoSlot() throws Exception {
        // Cached Pro state and held ads are cleared first, so an earlier test's account or ad
        // cannot decide what this test sees.
        ServerAccount.forgetProState();
        AdsManager.releaseAll();
        Files.write(new File(folder.getRoot(), "notes.out").toPath(),
                "{\"ad_configs\": [{\"name\": \"NoteDetailAds\", \"enable\": true}]}".getBytes(StandardCharsets.UTF_8));
        ConfigServer host = ConfigServer.start(0, folder.getRoot());
        final GNotesApplication app = GNotesApplication.getInstance();
        // Set before onCreate so the application reads its config from this host, and cleared in
        // the finally block so later code never fetches from the stopped host.
        System.setProperty("gnotes.config.url", host.url("notes.out"));
        try {
            app.onCreate();
            // An ad state for the slot appears only after the served file has been read, so the
            // config is known to be in place before the host stops.
            FreshInstall.waitFor(() -> app.getConfigSource().getAdState("NoteDetailAds") != null);
        } finally {
            System.clearProperty("gnotes.config.url");
            host.stop();
        }
        // The slot holds back for 72 hours after its first check; that check was long ago.
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putLong("pref_reserve_time_NoteDetailAds", 1).commit();
        ServerAccount.signUp(server, "ads@example.com");
        Activity activity = Robolectric.setupActivity(UpgradeNeedDialogActivity.class);

        AdsRegistry.getAd("NoteDetailAds").load(activity);
        FreshInstall.waitFor(() -> true);
        // One view in the container while hasAd is false: the slot was laid out, but no ad arrived
        // to fill it.
        assertEquals(1, shown(activity));
        assertFalse(AdsManager.hasAd("NoteDetailAds"));

        ServerAccount.makePro(server, "ads@example.com");
        // The ads made while the account was free are released before reloading, so the second
        // count depends only on the Pro state.
        AdsManager.releaseAll();
        AdsRegistry.getAd("NoteDetailAds").load(activity);
        assertEquals(0, shown(activity));
    }
}
