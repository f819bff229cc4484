package org.quadarix.gnotes;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.preference.PreferenceManager;

import java.util.concurrent.Callable;

import org.quadarix.gnotes.backup.BackupRestoreHelper;
import org.quadarix.gnotes.constants.FileConstants.AppFiles;
import org.quadarix.gnotes.helper.NoteTransferManager;
import org.quadarix.gnotes.password.ProDialogManager;
import org.quadarix.gnotes.password.ProState;
import org.quadarix.gnotes.prefs.AppPreferences;
import org.quadarix.gnotes.sync.SyncService;
import org.quadarix.gnotes.sync.manager.AttachmentFileSyncManager;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.util.ReflectionHelpers;

/** A new install for the account, sync and backup tests: app state gone, what is on the card kept. */
public final class FreshInstall {

    private FreshInstall() {
    }

    /**
     * What each test starts from: the card FileConstants found when the JVM first met it (its
     * paths are fixed then, Robolectric gives each test another), and no singleton of the test
     * before, which keeps that test's application.
     */
    public static void begin() {
        ShadowEnvironment.setExternalStorageDirectory(AppFiles.GNOTES_DIR.getParentFile().toPath());
        AppFiles.GNOTES_DIR.mkdirs();
        forgetSingletons();
    }

    private static void forgetSingletons() {
        ReflectionHelpers.setStaticField(SyncService.class, "staticService", null);
        for (Class<?> type : new Class<?>[]{AppPreferences.class, NoteTransferManager.class,
                AttachmentFileSyncManager.class, ProState.class, ProDialogManager.class,
                BackupRestoreHelper.class}) {
            ReflectionHelpers.setStaticField(type, "instance", null);
        }
    }

    /** No database, settings or note files, no account; backups on the card stay. */
    public static void wipe() throws Exception {
        GNotesApplication app = GNotesApplication.getInstance();
        app.getDatabase().close();
        app.deleteDatabase("gnotes");
        PreferenceManager.getDefaultSharedPreferences(app).edit().clear().commit();
        org.apache.commons.io.FileUtils.deleteDirectory(AppFiles.GNOTES_NOTES_DIR);
        app.getAccount().reloadAccount();
        forgetSingletons();
    }

    public static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }
}
