/*
 * Checks the Sync settings screen for a free account and for a Pro account. One NotesSyncServer is
 * started for the class; each test starts from FreshInstall.begin, signs in to that server, and
 * opens GNotesPreferencesSubSync. click finds the list row holding a preference and taps it;
 * choose taps a list preference and then a row of the dialog that opens. Results are read back
 * from PreferenceStore, from the preference's checked state and from the latest dialog.
 */
package org.quadarix.gnotes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.quadarix.gnotes.FreshInstall.waitFor;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.preference.CheckBoxPreference;
import android.widget.ListAdapter;
import android.widget.ListView;

import java.util.Date;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.quadarix.gnotes.dialog.OptionsDialog;
import org.quadarix.gnotes.password.ProState;
import org.quadarix.gnotes.preference.PreferenceStore;
import org.quadarix.stub.sync.NotesSyncServer;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Settings → Sync: automatic sync and full-size images need Pro; a Pro user may sync by hand only. */
@RunWith(RobolectricTestRunner.class)
public class SyncSettingsTest {

    private static NotesSyncServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        // Port 0 lets the system pick a free port; the one server serves every test here and is
        // stopped after the last.
        server = NotesSyncServer.start(0);
        server.trustInThisJvm();
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Before
    public void begin() {
        // Runs before each test so that no account, preference or Pro state carries over from the
        // previous test.
        FreshInstall.begin();
    }

    @Test
    public void withoutProAutoSyncAndFullSizeImagesShowTheUpsellAndChangeNothing() throws Exception {
        assertEquals(-1, FreshInstall.sign(server, true, "free@example.com", "secret1"));
        GNotesPreferencesSubSync screen = Robolectric.setupActivity(GNotesPreferencesSubSync.class);
        // A free account does not get the manual-sync preference at all.
        assertNull(screen.findPreference("prefkey_sync_manually"));
        click(screen, "prefkey_sync_auto");
        // Tapping auto sync opens an OptionsDialog instead of changing the setting, and the box
        // stays unchecked.
        assertTrue(ShadowDialog.getLatestDialog() instanceof OptionsDialog);
        assertFalse(((CheckBoxPreference) screen.findPreference("prefkey_sync_auto")).isChecked());

        // The upsell is kept so the next check can tell a newly opened dialog from this one.
        Dialog upsell = ShadowDialog.getLatestDialog();
        choose(screen, "image_size_sbj", 2);
        // Comparing references proves a second OptionsDialog opened for the full-size choice, not
        // that the first was still the latest.
        assertTrue(ShadowDialog.getLatestDialog() != upsell && ShadowDialog.getLatestDialog() instanceof OptionsDialog);
        // The refused choice of row 2 leaves the stored value at 2; row 0 stores 1, and for a Pro
        // user row 2 stores 3, so an accepted choice stores the row index plus one.
        assertEquals(2, PreferenceStore.getInstance().getImageSizeSbj());
        choose(screen, "image_size_sbj", 0);
        assertEquals(1, PreferenceStore.getInstance().getImageSizeSbj());
    }

    @Test
    public void aProUserChoosesManualSyncAndFullSizeImages() throws Exception {
        assertEquals(-1, FreshInstall.sign(server, true, "pro@example.com", "secret1"));
        // 30L keeps the sum in long arithmetic: 30 days is 2,592,000,000 ms, just above the int
        // limit.
        server.setPro("pro@example.com", new Date(System.currentTimeMillis() + 30L * 24 * 3600 * 1000));
        ProState.getInstance().refreshUserInfo();
        // The screen is opened only after ProState has refreshed, so it is built as it appears to
        // a Pro user.
        waitFor(() -> ProState.getInstance().isSubscriptionExpired());
        GNotesPreferencesSubSync screen = Robolectric.setupActivity(GNotesPreferencesSubSync.class);
        click(screen, "prefkey_sync_manually");
        assertTrue(PreferenceStore.getInstance().isSyncManually());
        choose(screen, "image_size_sbj", 2);
        assertEquals(3, PreferenceStore.getInstance().getImageSizeSbj());
    }

    /** Taps the row of the settings list that holds the preference. */
    private static void click(GNotesPreferencesSubSync screen, String key) {
        ListView list = screen.getListView();
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            // Rows are matched by identity with the Preference object, and a row's position is
            // also used as its id in the click.
            if (adapter.getItem(i) == screen.findPreference(key)) {
                list.performItemClick(null, i, i);
                // Idling the main looper runs the click's posted work before the caller checks its
                // effect.
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        // A key with no row fails the test here rather than tapping the wrong preference.
        throw new AssertionError("no row " + key);
    }

    private static void choose(GNotesPreferencesSubSync screen, String key, int index) {
        click(screen, key);
        // The choices are the list inside the latest dialog, so this must run right after the
        // click that opened it.
        ListView options = (ListView) ShadowDialog.getLatestDialog().findViewById(android.R.id.list);
        options.performItemClick(null, index, index);
        shadowOf(Looper.getMainLooper()).idle();
    }
}
