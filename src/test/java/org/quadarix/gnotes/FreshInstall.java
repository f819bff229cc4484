/*
 * Gives the Robolectric tests a clean starting point, plus helpers that drive account and sync
 * work to completion. begin points external storage at the folders AppFiles already fixed and
 * drops cached singletons. wipe removes the app's own data on top of that but leaves other files
 * under GNOTES_DIR, so a test calls begin, optionally wipe, then sign and sync. sign and sync each
 * register a callback that writes into a local array, then poll through waitFor, which pumps the
 * main looper so callbacks posted there can run. All state here is static and shared across the
 * JVM, so the order of calls within a test matters.
 */
package org.quadarix.gnotes;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Environment;
import android.os.Looper;
import android.preference.PreferenceManager;

import java.util.concurrent.Callable;

import org.quadarix.gnotes.account.SignCallback;
import org.quadarix.gnotes.account.SignInTask;
import org.quadarix.gnotes.account.SignUpTask;
import org.quadarix.gnotes.backup.BackupRestoreHelper;
import org.quadarix.gnotes.constants.FileConstants.AppFiles;
import org.quadarix.gnotes.framework.model.signin.SignUserCallbackImpl;
import org.quadarix.gnotes.helper.NoteTransferManager;
import org.quadarix.gnotes.password.ProDialogManager;
import org.quadarix.gnotes.password.ProState;
import org.quadarix.gnotes.prefs.AppPreferences;
import org.quadarix.gnotes.sync.SyncHelper;
import org.quadarix.gnotes.sync.SyncService;
import org.quadarix.gnotes.sync.entity.SignUserResult;
import org.quadarix.gnotes.sync.manager.AttachmentFileSyncManager;
import org.quadarix.stub.sync.NotesSyncServer;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.util.ReflectionHelpers;

/**
 * New installs for the account, sync and backup tests (app state gone, what is on the card kept),
 * and the sign-up or sign-in they make on the sync stand-in.
 */
public final class FreshInstall {

    /**
     * Only static helpers, so the class is never instantiated.
     */
    private FreshInstall() {
    }

    /**
     * What each test starts from: a mounted card, the one FileConstants found when the JVM first
     * met it (its paths are fixed then, Robolectric gives each test another), and no singleton of
     * the test before, which keeps that test's application.
     */
    public static void begin() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // The card root is set to the parent of GNOTES_DIR, so whatever Environment reports as
        // external storage always contains the folders AppFiles computed once.
        ShadowEnvironment.setExternalStorageDirectory(AppFiles.GNOTES_DIR.getParentFile().toPath());
        // When the folder survives from an earlier test, mkdirs just returns false, and that
        // result is ignored.
        AppFiles.GNOTES_DIR.mkdirs();
        forgetSingletons();
    }

    /**
     * Nulls each class's cached static field by reflection, so the next getInstance builds a fresh
     * object for the current application. The field names are plain strings, so renaming one of
     * them in a listed class fails only at run time.
     */
    private static void forgetSingletons() {
        ReflectionHelpers.setStaticField(SyncService.class, "staticService", null);
        ReflectionHelpers.setStaticField(SyncHelper.class, "staticInstance", null);
        // These six classes share the field name instance, hence the loop; SyncService and
        // SyncHelper use their own names above.
        for (Class<?> type : new Class<?>[]{AppPreferences.class, NoteTransferManager.class,
                AttachmentFileSyncManager.class, ProState.class, ProDialogManager.class,
                BackupRestoreHelper.class}) {
            ReflectionHelpers.setStaticField(type, "instance", null);
        }
    }

    /** No database, settings or note files, no account; backups on the card stay. */
    public static void wipe() throws Exception {
        GNotesApplication app = GNotesApplication.getInstance();
        // The helper is closed before deleteDatabase, so no open handle keeps using the removed
        // file.
        app.getDatabase().close();
        app.deleteDatabase("gnotes");
        // commit rather than apply makes the clear finish before reloadAccount reads the settings
        // below.
        PreferenceManager.getDefaultSharedPreferences(app).edit().clear().commit();
        // Only the notes folder is removed; anything else under GNOTES_DIR stays.
        org.apache.commons.io.FileUtils.deleteDirectory(AppFiles.GNOTES_NOTES_DIR);
        // Reloading after the settings are cleared leaves the application's account in its empty
        // state.
        app.getAccount().reloadAccount();
        // Cleared again so that objects created earlier in this test, which may still hold the
        // wiped data, are not reused.
        forgetSingletons();
    }

    /** Signs up or in as the presenters do; a success is saved as the signed-in account. */
    public static int sign(NotesSyncServer server, boolean up, final String email, final String password) throws Exception {
        // Slot 0 receives the result code as an Integer and slot 1 the SignUserResult. The array
        // lets the anonymous callback write to them, and slot 0 stays null until onResult runs.
        final Object[] outcome = new Object[2];
        SignCallback callback = new SignCallback() {
            @Override
            public void onStart() {
            }

            @Override
            public void onFinish() {
            }

            @Override
            public void onResult(SignUserResult result, int code, String username, String pw, String domain) {
                outcome[0] = code;
                outcome[1] = result;
            }
        };
        if (up) {
            new SignUpTask(email, password, server.domain(), callback).execute();
        } else {
            new SignInTask(email, password, server.domain(), callback).execute();
        }
        // The wait ends as soon as onResult has stored any code, success or not.
        waitFor(() -> outcome[0] != null);
        int code = (Integer) outcome[0];
        // Only code -1 leads to saving the account through SignUserCallbackImpl, with the server's
        // domain. Any other code is just returned, so the caller can assert on it.
        if (code == -1) {
            new SignUserCallbackImpl().saveSignedUser((SignUserResult) outcome[1], email, password,
                    server.domain());
        }
        return code;
    }

    /** The sync that start begins, run to its end. */
    public static void sync(Callable<Boolean> start) throws Exception {
        // Starts at -1, so the wait below cannot pass before a state is reported; afterwards it
        // holds the last syncState seen.
        final int[] state = {-1};
        // The listener is added before start runs, so no state from this sync is missed. It is
        // never removed, so every call adds one more listener to the same SyncService.
        SyncService.getInstance().addSyncCallback(new SyncService.SyncCallBack() {
            @Override
            public void needSetAccount() {
            }

            @Override
            public void needChangeWifiSetting() {
            }

            @Override
            public void syncStateCallback(int syncState) {
                state[0] = syncState;
            }
        });
        // start must return true, otherwise the test fails here instead of waiting.
        assertTrue(start.call());
        // Ends only once the last reported state is 3, within waitFor's 20-second limit.
        waitFor(() -> state[0] == 3);
    }

    /**
     * Checks the condition, then fails with "timed out" once 20000 ms have passed since the call.
     * Between checks it runs everything queued on the main looper and sleeps 20 ms, so both
     * background threads and posted callbacks can progress. A condition that is already true
     * returns at once, without idling.
     */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }
}
