/*
 * Robolectric tests for the main notes list. Each test starts with fresh singletons, writes
 * folders, notes, tags and settings straight into the app's database and preference objects, then
 * launches the app through StartApp. It drives the list with ListUi taps, long presses,
 * action-mode items and drawer picks, and waits for idle before reading rows of collectionView.
 * Helpers at the end insert notes with steadily rising times, insert folders through the folder
 * sync manager, turn on a PIN lock, and find dialogs by fragment tag. One test keeps the shared
 * sync service busy with a blocking task to see which list shows progress.
 */
package org.quadarix.gnotes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.quadarix.gnotes.activity.LoginActivity;
import org.quadarix.gnotes.attachment.Folder2;
import org.quadarix.gnotes.attachment.Note2;
import org.quadarix.gnotes.constants.FileConstants;
import org.quadarix.gnotes.lock.AppLock;
import org.quadarix.gnotes.prefs.AppPreferences;
import org.quadarix.gnotes.service.NoteTagStore;
import org.quadarix.gnotes.sync.SyncService;
import org.quadarix.gnotes.sync.manager.FolderSyncManager;
import org.quadarix.gnotes.sync.model.SyncChangedModel;
import org.quadarix.gnotes.util.SystemUtils;
import org.quadarix.task.BackgroundTask2;
import org.quadarix.widget.LockPatternUtils;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/**
 * The jobs of the main list: its selection mode, sort mode, toolbar menu, drawer and cards, and its
 * sync state, which a list closed before no longer follows.
 */
@RunWith(RobolectricTestRunner.class)
public class ListJobsTest {

    /**
     * Static and never reset, so each note gets a time later than every note before it, including
     * notes from earlier tests.
     */
    private static long time = System.currentTimeMillis();

    @Before
    public void fresh() {
        // Runs before every test so singleton state from the previous test does not carry over.
        ListUi.freshSingletons();
    }

    @Test
    public void sortByTitleOrdersTheListAToZ() throws Exception {
        note("Banana");
        note("Apple");
        note("Cherry");
        // With this display setting, Cherry, inserted last and so newest, is the first row before
        // any sort is chosen.
        AppPreferences.getInstance().setDisplayBy(1);
        Activity list = StartApp.launch();
        assertEquals("Cherry", title(list, 0));

        menu(list, R.id.sort_by);
        // Searched from the whole window rather than the activity's content view.
        list.getWindow().getDecorView().findViewById(R.id.title_bar_btn_sort_az).performClick();
        ListUi.idle();
        assertEquals("Apple", title(list, 0));
        assertEquals("Banana", title(list, 1));
        assertEquals("Cherry", title(list, 2));
    }

    @Test
    public void deletedNotesComeBackWithUndoAndGoWhenTheBarCloses() throws Exception {
        note("Shopping");
        note("Call Ann");
        // Turned off so deleting removes the note at once, without a confirmation dialog.
        AppPreferences.getInstance().setDeleteWarning(false);
        Activity list = StartApp.launch();

        ListUi.longPress(list, "Call Ann");
        ListUi.actionMenu(list, R.id.delete);
        // The row is gone straight away, yet undo can still bring it back.
        assertNull(ListUi.find(list.findViewById(R.id.collectionView), "Call Ann"));
        ListUi.tap(list.getWindow().getDecorView(), list.getString(R.string.undo));
        assertNotNull(ListUi.find(list.findViewById(R.id.collectionView), "Call Ann"));

        ListUi.longPress(list, "Call Ann");
        ListUi.actionMenu(list, R.id.delete);
        // A touch away from the undo button closes the bar; then the note is deleted.
        long t = SystemClock.uptimeMillis();
        // A touch down at (1, 1), away from the undo button.
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
        // Of the two notes, one should be left once the bar closes.
        ListUi.waitFor(() -> ListUi.count() == 1);
    }

    @Test
    public void selectedNoteMovesToTheChosenFolder() throws Exception {
        Folder2 work = folder("Work");
        Note2 call = note("Call Ann");
        Activity list = StartApp.launch();

        ListUi.longPress(list, "Call Ann");
        // The move item sits in the action-mode bar, so it is looked up from the window.
        list.getWindow().getDecorView().findViewById(R.id.action_mode_move_to).performClick();
        ListUi.idle();
        ((ListView) dialog(list, "MoveToFolderDialog").findViewById(android.R.id.list))
                .performItemClick(null, 0, 0);
        ListUi.idle();

        // Checked in the database: the note's folderId now equals the folder's row id.
        assertEquals(work.rowId, Note2.findById(app().getAccountId(), call.noteId, app().getDatabase()).folderId);
        // The note also shows when that folder is picked in the drawer.
        ListUi.drawer(list, "Work");
        assertNotNull(ListUi.find(list.findViewById(R.id.collectionView), "Call Ann"));
    }

    @Test
    public void selectedNoteIsSentAsText() throws Exception {
        note("Call Ann\nat five");
        Activity list = StartApp.launch();

        ListUi.longPress(list, "Call Ann");
        list.getWindow().getDecorView().findViewById(R.id.action_mode_share).performClick();
        ListUi.idle();
        ((ListView) dialog(list, "Send Notes").findViewById(android.R.id.list)).performItemClick(null, 0, 0);
        ListUi.idle();

        // The share goes through a chooser, which wraps the send intent.
        Intent send = shadowOf(list).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        // The whole note is sent, including the line break.
        assertEquals("Call Ann\nat five", send.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void selectedNoteIsTaggedUpToTheFreeLimitAndListedByTag() throws Exception {
        NoteTagStore tags = new NoteTagStore();
        // Four tags exist before the test starts, so creating "work" and "home" brings the count
        // to five.
        for (String name : new String[]{"a", "b", "c", "d"}) {
            tags.createTag(name, app().getAccountId());
        }
        note("Call Ann");
        note("Shopping");
        Activity list = StartApp.launch();

        ListUi.longPress(list, "Call Ann");
        ListUi.actionMenu(list, R.id.tag);
        Activity editor = ListUi.startNext(list);
        TextView input = (TextView) editor.findViewById(R.id.tag_input);
        input.setText("work");
        ListUi.idle();
        // Taps the list row that offers to create the typed tag.
        ListUi.tap(editor.findViewById(R.id.list_view), editor.getString(R.string.create_tag_name, "work"));
        input.setText("home");
        ListUi.idle();
        ListUi.tap(editor.findViewById(R.id.list_view), editor.getString(R.string.create_tag_name, "home"));
        // A sixth tag needs Pro.
        assertEquals(5, tags.getTagCount(app().getAccountId()));

        // Closes the tag editor and returns to the list.
        ListUi.finishTo(list, editor);
        ListUi.drawer(list, list.getString(R.string.tags));
        // Picking a tag shows only the notes that carry it.
        ListUi.tap(list.findViewById(R.id.draw_folder_container), "work");
        assertNotNull(ListUi.find(list.findViewById(R.id.collectionView), "Call Ann"));
        assertNull(ListUi.find(list.findViewById(R.id.collectionView), "Shopping"));
    }

    @Test
    public void drawerSwitchesBetweenAllNotesAndAFolderAndOpensSettings() throws Exception {
        Folder2 work = folder("Work");
        Note2 memo = note("Shopping");
        // Moves Shopping into Work, so only Call Ann stays outside any folder.
        Note2.moveToFolder(memo.noteId, app().getAccountId(), app().getDatabase(), work.rowId);
        note("Call Ann");
        Activity list = StartApp.launch();

        ListUi.drawer(list, "Work");
        // Inside Work, the note outside the folder is not listed.
        assertNull(ListUi.find(list.findViewById(R.id.collectionView), "Call Ann"));
        ListUi.drawer(list, list.getString(R.string.notesbooks_all_folder));
        assertNotNull(ListUi.find(list.findViewById(R.id.collectionView), "Call Ann"));
        assertNotNull(ListUi.find(list.findViewById(R.id.collectionView), "Shopping"));

        ListUi.drawer(list, list.getString(R.string.settings));
        assertEquals(GNotesPreferences.class.getName(),
                shadowOf(list).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aLockedFolderAsksForThePinFirstAndAgainAfterLockNow() throws Exception {
        // The passcode is set and enabled before launch, so the lock is in force when the list
        // starts.
        pin("2580");
        Folder2 secret = folder("Private");
        // The flag only takes effect once it is written back through the folder sync manager.
        secret.locked = true;
        FolderSyncManager.getInstance().updateFolder(secret);
        Note2 bank = note("Bank PIN");
        Note2.moveToFolder(bank.noteId, app().getAccountId(), app().getDatabase(), secret.rowId);
        // Reset so the launch starts with nothing unlocked.
        AppLock.getInstance().resetLock();
        Activity list = StartApp.launch();

        ListUi.drawer(list, "Private");
        Dialog pin = pinDialog(list);
        assertTrue(pin.isShowing());
        EditText first = ((TextInputLayout) pin.findViewById(R.id.pin_0)).getEditText();
        first.requestFocus();
        // Typing all four digits into the first field is enough to unlock the folder.
        first.setText("2580");
        ListUi.idle();
        assertTrue(AppLock.isNoteUnlocked(secret.rowId));
        assertEquals("Private", toolbarTitle(list));
        assertNotNull(ListUi.find(list.findViewById(R.id.collectionView), "Bank PIN"));

        // "Lock now" finishes the list and locks the folder again.
        menu(list, R.id.lock);
        assertTrue(list.isFinishing());
        assertFalse(AppLock.isNoteUnlocked(secret.rowId));
        // On relaunch the list reopens in the Private folder and asks for the PIN again.
        Activity again = StartApp.launch();
        assertEquals("Private", toolbarTitle(again));
        assertTrue(pinDialog(again).isShowing());
    }

    /**
     * The PIN dialog is a platform DialogFragment, unlike the support fragments dialog() finds.
     */
    private static Dialog pinDialog(Activity list) {
        return ((android.app.DialogFragment) list.getFragmentManager()
                .findFragmentByTag("LockPinDialog")).getDialog();
    }

    @Test
    public void onlyTheOpenListShowsSyncWorkNotOneClosedBefore() throws Exception {
        // This list is set up and then torn down completely before the second list exists.
        ActivityController<NotesListActivity> closed = Robolectric.buildActivity(NotesListActivity.class).setup();
        View closedProgress = closed.get().findViewById(R.id.progress);
        closed.pause().stop().destroy();
        View progress = Robolectric.setupActivity(NotesListActivity.class).findViewById(R.id.progress);
        final CountDownLatch done = new CountDownLatch(1);
        // The task blocks on the latch for up to 20 seconds, which keeps sync work running while
        // the test looks at the progress views.
        SyncService.getInstance().submit(new BackgroundTask2<SyncChangedModel>() {
            public void preExecute() {
            }

            public void postExecute(SyncChangedModel result) {
            }

            public void onCancel(Boolean forceful) {
            }

            public SyncChangedModel doInbackground() {
                try {
                    done.await(20, TimeUnit.SECONDS);
                } catch (InterruptedException e) {
                    // the test is over
                }
                return null;
            }

            // Returns false, so the task is not quiet. The test relies on this task showing
            // progress.
            public boolean isQuiet() {
                return false;
            }
        });
        try {
            // The open list must show progress while the destroyed one stays GONE.
            FreshInstall.waitFor(() -> progress.getVisibility() == View.VISIBLE);
            assertEquals(View.GONE, closedProgress.getVisibility());
        } finally {
            // Released even when an assertion fails, so the background task does not sit out its
            // 20 seconds.
            done.countDown();
        }
    }

    @Test
    public void emptyListOffersSignIn() throws Exception {
        Activity list = StartApp.launch();
        list.findViewById(R.id.btn_login).performClick();
        assertEquals(LoginActivity.class.getName(),
                shadowOf(list).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void changeLogCardShowsAboveALongListUntilClosed() throws Exception {
        // Five notes make the list long enough for the card to show above it.
        for (int i = 1; i <= 5; i++) {
            note("Note " + i);
        }
        // Cards show from the fourth day after installing.
        PreferenceManager.getDefaultSharedPreferences(app()).edit()
                .putLong("install_time", System.currentTimeMillis() - 4 * 24 * 3600 * 1000L).apply();
        // Launched after install_time is moved four days back, so the card is due.
        Activity list = StartApp.launch();
        // The close button is searched inside the list, so it belongs to the card shown among the
        // rows.
        View close = list.findViewById(R.id.collectionView).findViewById(R.id.close_btn);
        assertNotNull(close);
        close.performClick();
        ListUi.idle();
        assertNull(list.findViewById(R.id.collectionView).findViewById(R.id.close_btn));
        // The setting is cleared as well, so the card stays closed after later launches.
        assertFalse(AppPreferences.getInstance().shouldShowChangeLogTips());
    }

    @Test
    public void aBackupFoundOnFirstStartIsOfferedOnce() throws Exception {
        // Read access to storage is granted so the app can see the backup folder.
        shadowOf(app()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        // The file name ends in the current database version, so the backup matches the installed
        // database.
        File backup = new File(FileConstants.AppFiles.GNOTES_AUTO_BACKUP_DIR,
                FileConstants.AppFiles.GNOTES_STRAW_DB_PREFIX + SystemUtils.getDatabaseVersion(app().getDatabase()));
        backup.getParentFile().mkdirs();
        // An empty file is enough for the backup to be found.
        new FileOutputStream(backup).close();

        try {
            StartApp.launch();
            assertEquals(app().getString(R.string.dbbackup_restore_found), message(ShadowDialog.getLatestDialog()));
            // Clears recorded dialogs so the second launch is checked on its own.
            ShadowDialog.reset();
            StartApp.launch();
            // The second launch offers nothing, so the backup is offered only once.
            assertNull(ShadowDialog.getLatestDialog());
        } finally {
            // Deleted in a finally block because the backup folder is outside the test's temporary
            // files.
            backup.delete();
        }
    }

    private static GNotesApplication app() {
        return GNotesApplication.getInstance();
    }

    private static String message(Dialog dialog) {
        return ((TextView) dialog.findViewById(R.id.gnotes_dialog_message)).getText().toString();
    }

    private static void pin(String digits) {
        // The passcode is stored first, then the lock is switched on.
        AppPreferences.getInstance().setLockPasscode(digits);
        new LockPatternUtils(app()).setLockPasscodeEnabled(true);
    }

    private static Folder2 folder(String name) {
        Folder2 folder = new Folder2();
        // This row id is set before insert. The folder is read back by name afterwards to get the
        // row id as stored.
        folder.rowId = -1000L;
        folder.userId = app().getAccountId();
        folder.name = name;
        FolderSyncManager.getInstance().insertFolder(folder);
        // Looks the folder up by name, so two folders with the same name would make this
        // ambiguous.
        return Folder2.findByName(app().getAccountId(), name, app().getDatabase());
    }

    /** A text note as the editor saves it, each a minute after the one before. */
    private static Note2 note(String content) {
        Note2 note = new Note2();
        note.userId = app().getAccountId();
        note.content = content;
        // Adds 60000 ms, one minute, to the shared clock before each note, so creation and
        // modification times match.
        note.createdTime = note.modifiedTime = (time += 60000);
        return Note2.insert(note, app().getDatabase());
    }

    private static Dialog dialog(Activity activity, String tag) {
        // These list dialogs are support-library fragments, looked up through the support fragment
        // manager.
        return ((DialogFragment) ((FragmentActivity) activity).getSupportFragmentManager()
                .findFragmentByTag(tag)).getDialog();
    }

    private static void menu(Activity list, int itemId) {
        ((Toolbar) list.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(itemId, 0);
        // Waits for the menu action's work to finish before the caller asserts.
        ListUi.idle();
    }

    private static String toolbarTitle(Activity list) {
        // The title view sits inside the toolbar, so it is searched from there.
        return ((TextView) list.findViewById(R.id.toolbar).findViewById(R.id.title)).getText().toString();
    }

    /** The title of the note row at this place in the list. */
    private static String title(Activity list, int position) {
        // Only rows the layout manager has a view for, and that have a title view, are collected.
        // Cards and off-screen positions are skipped, so "position" counts titled rows that are
        // laid out.
        RecyclerView rows = (RecyclerView) list.findViewById(R.id.collectionView);
        List<String> titles = new ArrayList<String>();
        for (int i = 0; i < rows.getAdapter().getItemCount(); i++) {
            View row = rows.getLayoutManager().findViewByPosition(i);
            TextView title = row == null ? null : (TextView) row.findViewById(R.id.list_title);
            if (title != null) {
                titles.add(title.getText().toString());
            }
        }
        // Throws if fewer titled rows are laid out than the position asked for.
        return titles.get(position);
    }
}
