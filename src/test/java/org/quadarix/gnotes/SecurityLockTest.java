/*
 * Robolectric tests that drive the app lock through the security settings screen and its dialogs.
 * Each test starts with a fresh signed-in user and, when it needs Pro, a Pro row for that user.
 * Locks are set by tapping preference rows, picking in the kind dialog, and drawing or typing into
 * the pattern and PIN dialogs found by fragment tag. A screen-off broadcast followed by opening a
 * new security screen stands for coming back to the app. The helpers drain or advance the main
 * looper after each step, because the dialogs work through posted and delayed messages.
 */
package org.quadarix.gnotes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Looper;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.support.design.widget.TextInputLayout;
import android.view.MotionEvent;
import android.view.View;
import android.database.Cursor;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.quadarix.crypto.PasswordCipher;
import org.quadarix.gnotes.attachment.Folder2;
import org.quadarix.gnotes.attachment.Note2;
import org.quadarix.gnotes.attachment.ProAccount;
import org.quadarix.gnotes.attachment.User;
import org.quadarix.gnotes.constants.Constants.Kind;
import org.quadarix.gnotes.constants.ProType;
import org.quadarix.gnotes.dao.UserInfoDao;
import org.quadarix.gnotes.dialog.fingerprint.FingerprintDialogFragment;
import org.quadarix.gnotes.dialog.fingerprint.FingerprintListener;
import org.quadarix.gnotes.framework.model.list.NoteListRequest;
import org.quadarix.gnotes.lock.AppLock;
import org.quadarix.gnotes.lock.UnlockListener;
import org.quadarix.gnotes.password.ProState;
import org.quadarix.gnotes.prefs.AppPreferences;
import org.quadarix.gnotes.service.FolderManager;
import org.quadarix.gnotes.service.NoteManager;
import org.quadarix.gnotes.sync.manager.FolderSyncManager;
import org.quadarix.widget.LockPatternUtils;
import org.quadarix.widget.LockPatternView;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowFingerprintManager;
import org.robolectric.util.ReflectionHelpers;

/**
 * Settings → Security for a signed-in user: without Pro no lock is offered; with Pro (granted by
 * the test as sign-in stores it) a pattern or a PIN is set, the app asks for
 * it when a screen starts after the screen went off (also when the first such screen was
 * finishing), a wrong one is refused, the right one lets in, turning the lock off stops the
 * asking, a forgotten one is reset with the account password, a locked folder's notes stay out
 * of the note list until it is unlocked, a folder locked on the folder screen counts as unlocked
 * until the lock is reset, and the fingerprint prompt still reports after a pause.
 */
@RunWith(RobolectricTestRunner.class)
public class SecurityLockTest {

    /** An L over four dots, and a wrong one of four. */
    private static final int[][] PATTERN = {{0, 0}, {1, 0}, {2, 0}, {2, 1}};
    /**
     * Pairs are row then column on the 3×3 grid. PATTERN runs down the left column then one step
     * right; WRONG runs along the top row then one step down. Both start top left and have four
     * dots, so only the shape differs.
     */
    private static final int[][] WRONG = {{0, 0}, {0, 1}, {0, 2}, {1, 2}};

    /**
     * Set in signedInUser before every test; the helpers pass it its database and account id.
     */
    private GNotesApplication app;

    @Before
    public void signedInUser() {
        // Singletons outlive the application of the test that made them: make them again for
        // this one, and register the screen-off receiver as GNotesApplication.onCreate does.
        ReflectionHelpers.setStaticField(AppPreferences.class, "instance", null);
        ReflectionHelpers.setStaticField(ProState.class, "instance", null);
        ReflectionHelpers.setStaticField(AppLock.class, "instance", null);
        // Registered after AppLock is reset, so the receiver belongs to the new instance that
        // reopenAfterScreenOff's broadcast reaches.
        AppLock.getInstance().registerScreenOffReceiver();
        app = GNotesApplication.getInstance();
        User user = new User();
        user.userName = "ann@example.org";
        user.domain = "main-sync.example";
        user.loginType = 3;
        // The password is stored encrypted; aForgottenPinIsResetWithTheAccountPassword types this
        // same plain text to reset the lock.
        user.password = PasswordCipher.encrypt("secret1");
        User.insert(user, app.getDatabase());
        User.activateUser(user, app.getDatabase());
        // Reloads the account after activation, so getAccountId returns this user for the Pro row,
        // folders and notes.
        app.getAccount().reloadAccount();
    }

    /** Pro as a sign-in stores it for the user. */
    private void grantPro() {
        ProAccount pro = new ProAccount();
        pro.setUserId(app.getAccountId());
        pro.setProType(ProType.PREMIUM);
        // Stored in the user info table under the current account id; it must come after
        // signedInUser, which made that account.
        new UserInfoDao(app.getDatabase()).insert(pro);
    }

    @Test
    public void withoutProTheLockIsNotOffered() {
        Activity security = openSecurity();
        click(security, "lock_enabled");
        // Without Pro, tapping the enable row shows no kind picker and leaves the switch
        // unchecked.
        assertNull(security.getFragmentManager().findFragmentByTag("LockKindPicker"));
        assertFalse(((GNotesPreferencesSubSecurity) security).lockEnabledPref.isChecked());
    }

    @Test
    public void patternIsAskedForAfterTheScreenWentOffAndOnlyTheRightOneLetsIn() {
        grantPro();
        Activity security = openSecurity();
        click(security, "lock_enabled");
        // Row 0 picks a pattern. The two draws set it and then confirm it in the dialog under the
        // same tag.
        chooseLockKind(security, 0);
        draw(security, "LockPatternSetDialog", PATTERN);
        draw(security, "LockPatternSetDialog", PATTERN);
        // Every test that expects the lock to ask taps lock_application after setting it.
        click(security, "lock_application");

        Activity screen = reopenAfterScreenOff();
        // A wrong pattern leaves the dialog showing; the right one dismisses it.
        draw(screen, "LockPatternSetDialog", WRONG);
        assertTrue(showing(screen, "LockPatternSetDialog"));
        draw(screen, "LockPatternSetDialog", PATTERN);
        assertFalse(showing(screen, "LockPatternSetDialog"));
    }

    @Test
    public void pinIsAskedForAfterTheScreenWentOffAndOnlyTheRightOneLetsIn() {
        grantPro();
        Activity security = openSecurity();
        setPin(security);
        click(security, "lock_application");

        Activity screen = reopenAfterScreenOff();
        // 1111 is not the PIN setPin stores, so the dialog stays; 2580 is, so it closes.
        type(screen, "1111");
        assertTrue(showing(screen, "LockPinDialog"));
        type(screen, "2580");
        assertFalse(showing(screen, "LockPinDialog"));
    }

    @Test
    public void aScreenFinishingAsTheLockComesDueDoesNotStopTheNextOneAsking() {
        grantPro();
        Activity security = openSecurity();
        setPin(security);
        click(security, "lock_application");
        // After the screen-off broadcast the lock is due for the next screen.
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        idle(0);
        // This screen is created and started, then finished before resume, so the due lock meets a
        // finishing screen first.
        ActivityController<GNotesPreferencesSubSecurity> closing =
                Robolectric.buildActivity(GNotesPreferencesSubSecurity.class).create().start();
        closing.get().finish();
        closing.resume();

        // A later screen must still ask, so the finishing screen did not use up the pending
        // request.
        assertTrue(showing(openSecurity(), "LockPinDialog"));
    }

    @Test
    public void turningTheLockOffStopsTheAsking() {
        grantPro();
        Activity security = openSecurity();
        setPin(security);
        click(security, "lock_application");
        // Turning it off asks for the PIN once more.
        click(security, "lock_enabled");
        type(security, "2580");

        Activity screen = reopenAfterScreenOff();
        // Neither dialog tag exists afterwards, so nothing asks.
        assertNull(screen.getFragmentManager().findFragmentByTag("LockPinDialog"));
        assertNull(screen.getFragmentManager().findFragmentByTag("LockPatternSetDialog"));
    }

    @Test
    public void aForgottenPinIsResetWithTheAccountPassword() {
        grantPro();
        Activity security = openSecurity();
        setPin(security);
        click(security, "lock_application");

        Activity screen = reopenAfterScreenOff();
        DialogFragment pin = (DialogFragment) screen.getFragmentManager().findFragmentByTag("LockPinDialog");
        // The forget link on the PIN dialog opens the reset dialog; idle lets it appear.
        pin.getDialog().findViewById(R.id.forget_security).performClick();
        idle(0);
        DialogFragment reset = (DialogFragment) screen.getFragmentManager().findFragmentByTag("ResetLockDialog");
        ((EditText) reset.getDialog().findViewById(R.id.password_edit)).setText("secret1");
        reset.getDialog().findViewById(R.id.gnotes_dialog_positive).performClick();
        idle(0);

        assertFalse(showing(screen, "LockPinDialog"));
        // The reset both closes the PIN dialog and turns the stored passcode off.
        assertFalse(new LockPatternUtils(app).isLockPasscodeEnabled());
    }

    @Test
    public void aLockedFoldersNotesStayOutOfTheNoteListUntilItIsUnlocked() {
        grantPro();
        Activity security = openSecurity();
        // A PIN must exist before a locked folder can be unlocked with it.
        setPin(security);
        Folder2 folder = new Folder2();
        folder.userId = app.getAccountId();
        folder.name = "Private";
        folder.locked = true;
        Folder2.insert(folder, app.getDatabase());
        Note2 note = new Note2();
        note.userId = app.getAccountId();
        note.kind = Kind.TEXT;
        note.content = "Bank PIN";
        note.folderId = folder.rowId;
        Note2.insert(note, app.getDatabase());
        NoteListRequest allNotes = new NoteListRequest(FolderManager.createAllNotesFolder());
        // The all-notes query leaves out the locked folder's only note, giving 0 rows; count
        // closes the cursor.
        assertEquals(0, count(new NoteManager().queryNotesByFilter(allNotes)));

        // The unlock request shows the PIN dialog on the security screen, where type then finds
        // it. The listener does nothing, because only the query result is checked.
        AppLock.getInstance().requestNoteUnlockById(folder, security, new UnlockListener() {
            public void onUnlocked() {
            }

            public void onCancelled() {
            }
        });
        idle(0);
        type(security, "2580");
        // After the right PIN the same query returns the note.
        assertEquals(1, count(new NoteManager().queryNotesByFilter(allNotes)));
    }

    @Test
    public void aFolderLockedOnTheFolderScreenCountsAsUnlockedUntilTheLockIsReset() throws Exception {
        grantPro();
        setPin(openSecurity());
        Folder2 folder = new Folder2();
        // The row id the test sets is the one isNoteUnlocked is asked about later.
        folder.rowId = -1000L;
        folder.userId = app.getAccountId();
        folder.name = "Work";
        FolderSyncManager.getInstance().insertFolder(folder);
        Activity list = StartApp.launch();
        // Goes from the note list through the drawer to the folder manager, taps Work, then the
        // lock label in its editor; Back returns.
        ListUi.drawer(list, list.getString(R.string.folder_manager));
        Activity folders = ListUi.startNext(list);
        ListUi.tap(folders.findViewById(R.id.list_view), "Work");
        ListUi.tap(folders.findViewById(R.id.folder_name).getRootView(), folders.getString(R.string.folder_edit_lock_label));
        folders.onBackPressed();
        ListUi.idle();

        assertTrue(Folder2.findByName(app.getAccountId(), "Work", app.getDatabase()).locked);
        // The folder is stored as locked yet counts as unlocked, until resetLock clears that
        // state.
        assertTrue(AppLock.isNoteUnlocked(folder.rowId));
        AppLock.getInstance().resetLock();
        assertFalse(AppLock.isNoteUnlocked(folder.rowId));
    }

    @Test
    public void theFingerprintPromptStillReportsAfterTheScreenWentOffAndOn() {
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_FINGERPRINT, true);
        ShadowFingerprintManager fingerprints = Shadow.extract(app.getSystemService(FingerprintManager.class));
        fingerprints.setIsHardwareDetected(true);
        // The feature flag, detected hardware and one enrolled fingerprint together make the
        // shadow manager report a usable sensor.
        fingerprints.setDefaultFingerprints(1);
        ActivityController<GNotesPreferencesSubSecurity> screen =
                Robolectric.buildActivity(GNotesPreferencesSubSecurity.class).setup();
        // A one-element array lets the anonymous listener set a value the test can read.
        boolean[] authenticated = {false};
        FingerprintDialogFragment prompt = new FingerprintDialogFragment();
        prompt.setListener(new FingerprintListener() {
            public void onCancelled() {
            }

            public void onAuthenticated() {
                authenticated[0] = true;
            }

            public void onFailed() {
            }
        });
        prompt.show(screen.get().getFragmentManager(), "fingerprint");
        idle(0);

        // Pausing and resuming the host screen must not leave the prompt deaf to the next result.
        screen.pause().resume();
        fingerprints.authenticationSucceeds();
        // Advances 1.3 s so work delayed after a success has run before the flag is read.
        idle(1300);
        assertTrue(authenticated[0]);
    }

    /** Turns the lock on with the PIN 2580 in Settings → Security. */
    private static void setPin(Activity security) {
        click(security, "lock_enabled");
        // Row 1 of the kind dialog is PIN; the two typings set and then confirm it.
        chooseLockKind(security, 1);
        type(security, "2580");
        type(security, "2580");
    }

    private static int count(Cursor cursor) {
        try {
            // The cursor is closed in finally, even if getCount throws.
            return cursor.getCount();
        } finally {
            cursor.close();
        }
    }

    private static Activity openSecurity() {
        // setupActivity creates, starts and resumes the screen; the idle lets a lock dialog posted
        // on resume appear.
        Activity activity = Robolectric.setupActivity(GNotesPreferencesSubSecurity.class);
        idle(0);
        return activity;
    }

    /** The screen goes off while the app is in the background; then a screen of the app starts. */
    private Activity reopenAfterScreenOff() {
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        // Lets the broadcast reach the receiver before the next screen opens.
        idle(0);
        return openSecurity();
    }

    /** Taps the settings row of the preference with this key. */
    private static void click(Activity activity, String key) {
        PreferenceActivity screen = (PreferenceActivity) activity;
        Preference preference = screen.findPreference(key);
        ListView list = screen.getListView();
        // Adapter positions include category and header rows, so the row is found by identity in
        // the root adapter, not by preference order.
        ListAdapter adapter = screen.getPreferenceScreen().getRootAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            if (adapter.getItem(i) == preference) {
                // performItemClick goes through the list's item click handling, as a tap would;
                // with no match nothing is clicked.
                list.performItemClick(null, i, adapter.getItemId(i));
            }
        }
        idle(0);
    }

    /** Picks a row of the lock kind dialog: 0 pattern, 1 PIN. */
    private static void chooseLockKind(Activity activity, int row) {
        DialogFragment picker = (DialogFragment) activity.getFragmentManager().findFragmentByTag("LockKindPicker");
        ListView list = (ListView) picker.getDialog().findViewById(android.R.id.list);
        // The row number serves as both position and id.
        list.performItemClick(null, row, row);
        idle(0);
    }

    /** Draws the dots on the shown pattern dialog, then lets its one-second steps pass. */
    private static void draw(Activity activity, String tag, int[][] dots) {
        DialogFragment dialog = (DialogFragment) activity.getFragmentManager().findFragmentByTag(tag);
        LockPatternView view = (LockPatternView) dialog.getDialog().findViewById(R.id.lockPatternView);
        // A dialog view that was never laid out has width 0, so a 300×300 px size is forced to
        // give the dots positions.
        if (view.getWidth() == 0) {
            view.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY));
            view.layout(0, 0, 300, 300);
        }
        // A dot's centre is (column + 0.5, row + 0.5) × cell; with cell 100, dot {2, 1} lands at x
        // 150, y 250.
        float cell = view.getWidth() / 3f;
        for (int i = 0; i < dots.length; i++) {
            // The first dot sends DOWN and the rest MOVE; an UP at the last dot then ends the
            // drawing.
            touch(view, i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE,
                    (dots[i][1] + 0.5f) * cell, (dots[i][0] + 0.5f) * cell);
        }
        touch(view, MotionEvent.ACTION_UP, (dots[dots.length - 1][1] + 0.5f) * cell,
                (dots[dots.length - 1][0] + 0.5f) * cell);
        // 1100 ms passes the one-second steps with a margin.
        idle(1100);
    }

    private static void touch(View view, int action, float x, float y) {
        MotionEvent event = MotionEvent.obtain(0, 0, action, x, y, 0);
        view.dispatchTouchEvent(event);
        // dispatchTouchEvent handles the event before it returns, so it can be recycled straight
        // away.
        event.recycle();
    }

    /** Types four digits into the first box of the shown PIN dialog; they spread over the boxes. */
    private static void type(Activity activity, String digits) {
        DialogFragment dialog = (DialogFragment) activity.getFragmentManager().findFragmentByTag("LockPinDialog");
        EditText first = ((TextInputLayout) dialog.getDialog().findViewById(R.id.pin_0)).getEditText();
        // Focus goes to the first box before the four digits are set there, so the dialog can
        // spread them over the boxes.
        first.requestFocus();
        first.setText(digits);
        // The 200 ms advance lets posted handling of the digits, such as a check or dismissal,
        // run.
        idle(200);
    }

    private static boolean showing(Activity activity, String tag) {
        DialogFragment dialog = (DialogFragment) activity.getFragmentManager().findFragmentByTag(tag);
        // False when the tag is missing, when its dialog is not made yet, or when the dialog is
        // hidden.
        return dialog != null && dialog.getDialog() != null && dialog.getDialog().isShowing();
    }

    private static void idle(long millis) {
        // idleFor moves the clock forward by millis, running tasks that fall due; the idle after
        // it runs whatever is due now. With 0 it only drains.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
        shadowOf(Looper.getMainLooper()).idle();
    }
}
