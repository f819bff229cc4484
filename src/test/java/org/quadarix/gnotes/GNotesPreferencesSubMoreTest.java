/*
 * Tests the More settings screen by tapping list rows and dialog options, then reading back the
 * preference singletons the app uses. click() is shared with the other settings tests: it finds a
 * row by the identity of its Preference object in the list adapter, performs the item click and
 * runs the main looper. Choosing another theme is gated on Pro, which the sync server grants to
 * the signed-up account partway through the test.
 */
package org.quadarix.gnotes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.preference.PreferenceActivity;
import android.widget.ListAdapter;
import android.widget.ListView;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.quadarix.gnotes.dialog.OptionsDialog;
import org.quadarix.gnotes.preference.PreferenceStore;
import org.quadarix.gnotes.prefs.AppPreferences;
import org.quadarix.stub.sync.NotesSyncServer;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Settings → More: each choice lands where the code reads it; other themes need Pro. */
@RunWith(RobolectricTestRunner.class)
public class GNotesPreferencesSubMoreTest {

    private static NotesSyncServer server;
    private GNotesPreferencesSubMore screen;

    @BeforeClass
    public static void startServer() throws Exception {
        server = NotesSyncServer.start(0);
        server.trustInThisJvm();
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Before
    public void open() throws Exception {
        ServerAccount.forgetProState();
        screen = Robolectric.setupActivity(GNotesPreferencesSubMore.class);
        // Lets the work posted during setup run before the first row is clicked.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Clicks a row of the settings list, as a tap does. */
    static void click(PreferenceActivity activity, String key) {
        ListView list = activity.getListView();
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            // This compares references, so the adapter item must be the very object findPreference
            // returns. An unknown key gives null, nothing matches, and the loop ends in the
            // AssertionError below.
            if (adapter.getItem(i) == activity.findPreference(key)) {
                // The view argument is null, so only click handling that does not read the clicked
                // view works through this path.
                list.performItemClick(null, i, i);
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        throw new AssertionError("no row " + key);
    }

    /** Opens the choice list of the row and picks the option at index. */
    private void choose(String key, int index) {
        click(screen, key);
        // The options are read from the latest dialog's list, and index counts from 0 within that
        // list.
        ListView options = (ListView) ShadowDialog.getLatestDialog().findViewById(android.R.id.list);
        options.performItemClick(null, index, index);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void fontSizeDeleteWarningAndStatusBarColourAreKeptWhereTheCodeReadsThem() {
        choose("prefkey_font_scheme", 3);
        assertEquals(3, PreferenceStore.getInstance().getFontScheme());

        boolean warned = AppPreferences.getInstance().isDeleteWarning();
        click(screen, "delete_warning");
        assertEquals(!warned, AppPreferences.getInstance().isDeleteWarning());

        // The status bar colour row does not exist until the ongoing notification is switched on.
        assertNull(screen.findPreference("prefkey_status_bar_font_color"));
        click(screen, "prefkey_notification_ongoing");
        assertTrue(PreferenceStore.getInstance().isNotificationOngoing());
        choose("prefkey_status_bar_font_color", 1);
        assertEquals("black", AppPreferences.getInstance().getStatusBarFontColor());
        // The summary shows the label Black while the stored value is lowercase black.
        assertEquals("Black", screen.findPreference("prefkey_status_bar_font_color").getSummary());
    }

    @Test
    public void anotherThemeShowsTheUpsellWithoutProAndOpensOnceTheServerMadeTheUserPro() throws Exception {
        ServerAccount.signUp(server, "theme@example.com");
        choose("prefkey_theme", 1);
        Dialog upsell = ShadowDialog.getLatestDialog();
        assertTrue(upsell instanceof OptionsDialog && upsell.isShowing());
        // While the upsell is showing, the stored theme stays at 0.
        assertEquals(0, PreferenceStore.getInstance().getTheme());

        ServerAccount.makePro(server, "theme@example.com");
        // After the server makes the account Pro, the same pick goes through and stores index 1.
        choose("prefkey_theme", 1);
        assertEquals(1, PreferenceStore.getInstance().getTheme());
    }
}
