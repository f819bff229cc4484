/*
 * Robolectric test that a promo fetched from the config host shows on its screen and, once
 * dismissed, is not offered again. ConfigSource pulls a config JSON from a ConfigServer serving a
 * temporary folder, and the server is stopped before use. A new PromoManager then goes through
 * init, prepare and start, and building UpgradeNeedDialogActivity brings up the promo's dialog.
 * After its negative button is clicked, a second PromoManager on the same source declines the
 * promo.
 */
package org.quadarix.promo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.quadarix.gnotes.UpgradeActivity;
import org.quadarix.stub.promo.ConfigServer;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** A promo of the remote config (from the config host stand-in) shows on the screen it names until dismissed. */
@RunWith(RobolectricTestRunner.class)
public class PromoManagerTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void aPromoShowsOnItsScreenOnceARunAndNeverAfterItIsDismissed() throws Exception {
        // The promo's name equals the simple name of the activity built below, and its message is
        // the dialog text checked later.
        Files.write(new File(folder.getRoot(), "notes.out").toPath(), ("{\"promos\": [{\"name\": \"UpgradeNeedDialogActivity\","
                + " \"title\": \"Try our planner\", \"message\": \"Plan your day\","
                + " \"button1_url\": \"https://planner.example\"}]}").getBytes(StandardCharsets.UTF_8));
        ConfigServer host = ConfigServer.start(0, folder.getRoot());
        try {
            ConfigSource source = new ConfigSource(RuntimeEnvironment.getApplication(), host.url("notes.out"));
            // The later managers get the promo with the host stopped and the URL "unused", so the
            // promo must be kept from this pull.
            assertTrue(source.pullConfigFromServer());
        } finally {
            host.stop();
        }

        // The next run takes the kept config's promos and offers them as screens come up.
        PromoManager promos = new PromoManager(new ConfigSource(RuntimeEnvironment.getApplication(), "unused"));
        promos.init();
        promos.prepare();
        promos.start();
        Robolectric.buildActivity(org.quadarix.gnotes.UpgradeNeedDialogActivity.class).setup();
        // Runs queued main-looper work so that a dialog posted for the new screen exists before
        // the latest one is read.
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Plan your day", shadowOf(dialog).getMessage().toString());

        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        PromoManager nextRun = new PromoManager(promos.source);
        nextRun.init();
        nextRun.prepare();
        // Only init and prepare here, with no start; false shows that the dismissal outlasts the
        // manager that saw it.
        assertFalse(nextRun.tryShowPromo("UpgradeNeedDialogActivity",
                Robolectric.buildActivity(UpgradeActivity.class).get()));
    }
}
