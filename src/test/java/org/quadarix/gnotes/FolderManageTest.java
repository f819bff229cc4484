/*
 * Tests the folder screen that the notes list's drawer opens. It covers refusing empty and
 * duplicate names, the Pro gate on locking, drag reordering, and deleting a folder together with
 * its notes. Every test starts from ListUi.freshSingletons, adds folders directly through
 * FolderSyncManager, and reads results back with find, a lookup by name for the current account.
 * The back key is what saves an edit: it either puts an error on the name field and keeps the form
 * open, or saves and closes the form.
 */
package org.quadarix.gnotes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.os.SystemClock;
import android.support.design.widget.TextInputLayout;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.quadarix.gnotes.activity.FolderActivity;
import org.quadarix.gnotes.attachment.Folder2;
import org.quadarix.gnotes.attachment.Note2;
import org.quadarix.gnotes.sync.manager.FolderSyncManager;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Drawer "edit folders" opens the folder screen, where folders are created, renamed, reordered and deleted. */
@RunWith(RobolectricTestRunner.class)
public class FolderManageTest {

    @Before
    public void fresh() {
        // The shared singletons are reset before each test.
        ListUi.freshSingletons();
    }

    @Test
    public void anEmptyNameIsRefusedAndANewFolderShowsInTheDrawer() throws Exception {
        Activity list = StartApp.launch();
        Activity folders = openFolders(list);
        assertEquals(FolderActivity.class, folders.getClass());

        // The add item in the toolbar opens the edit form with its folder_name field.
        ListUi.tap(folders.findViewById(R.id.toolbar), folders.getString(R.string.folder_list_add));
        TextInputLayout name = (TextInputLayout) folders.findViewById(R.id.folder_name);
        // With the name still empty, back leaves the form open and puts the error on the field.
        folders.onBackPressed();
        assertEquals(folders.getString(R.string.msg_folder_name_note_be_empty), name.getError().toString());

        name.getEditText().setText("Work");
        folders.onBackPressed();
        ListUi.idle();
        // After a valid save, the form is gone from the screen.
        assertNull(folders.findViewById(R.id.folder_name));
        assertNotNull(find("Work"));

        // Back on the list, choosing the new folder in the drawer must put its name in the toolbar
        // title.
        ListUi.finishTo(list, folders);
        ListUi.drawer(list, "Work");
        assertEquals("Work", ((TextView) list.findViewById(R.id.toolbar).findViewById(R.id.title)).getText().toString());
    }

    @Test
    public void renameRefusesATakenNameAndLockingNeedsPro() throws Exception {
        folder("Work");
        folder("Home");
        Activity folders = openFolders(StartApp.launch());
        ListUi.tap(folders.findViewById(R.id.list_view), "Work");
        TextInputLayout name = (TextInputLayout) folders.findViewById(R.id.folder_name);

        // Home already exists, so renaming Work to Home is refused with an error.
        name.getEditText().setText("Home");
        folders.onBackPressed();
        assertEquals(folders.getString(R.string.book_name_already_exist), name.getError().toString());

        CheckBox lock = (CheckBox) folders.findViewById(R.id.folder_edit_lock_checkbox);
        // Tapping the lock label leaves the box unchecked, and the renamed folder below is saved
        // unlocked.
        ListUi.tap(folders.findViewById(R.id.folder_name).getRootView(), folders.getString(R.string.folder_edit_lock_label));
        assertFalse(lock.isChecked());

        name.getEditText().setText("Office");
        folders.onBackPressed();
        ListUi.idle();
        // The rename changes the folder in place: no folder named Work remains.
        assertNull(find("Work"));
        assertFalse(find("Office").locked);
    }

    @Test
    public void dragReordersFoldersAndADeletedFolderTakesItsNotes() throws Exception {
        folder("Work");
        folder("Home");
        Note2 note = new Note2();
        note.userId = GNotesApplication.getInstance().getAccountId();
        note.content = "Walk the dog";
        note.folderId = find("Home").rowId;
        Note2.insert(note, GNotesApplication.getInstance().getDatabase());
        Activity list = StartApp.launch();
        Activity folders = openFolders(list);
        RecyclerView rows = (RecyclerView) folders.findViewById(R.id.list_view);
        // Home, made last, stands first; its handle drags it below Work.
        View home = (View) ListUi.find(rows, "Home").getParent();
        // The finger moves one and a half row heights. With a 100 px row, for example, that is 150
        // px, which takes Home past the middle of Work's row.
        drag(rows, home.findViewById(R.id.drag_icon), home.getHeight() * 3 / 2);

        ListUi.tap(rows, "Home");
        ListUi.tap(folders.findViewById(R.id.toolbar), folders.getString(R.string.ic_svg_delete));
        ListUi.tap(ShadowDialog.getLatestDialog().getWindow().getDecorView(), folders.getString(R.string.delete));
        assertNull(find("Home"));
        ListUi.finishTo(list, folders);
        // After the drag and the delete, Work must have order 1.
        assertEquals(1, find("Work").order);
        // The list must be empty and the note must not be shown, because deleting Home took its
        // note with it.
        assertEquals(0, ListUi.count());
        assertNull(ListUi.find(list.findViewById(R.id.collectionView), "Walk the dog"));
    }

    private static Activity openFolders(Activity list) throws Exception {
        ListUi.drawer(list, list.getString(R.string.folder_manager));
        return ListUi.startNext(list);
    }

    /** A folder as the folder screen saves it. */
    private static void folder(String name) {
        Folder2 folder = new Folder2();
        folder.rowId = -1000L;
        folder.userId = GNotesApplication.getInstance().getAccountId();
        folder.name = name;
        // Each new folder gets an order one below the current lowest, so the folder made last
        // sorts first. If the lowest order is 0, for example, the new folder gets -1.
        folder.order = Folder2.minOrder(folder.userId, GNotesApplication.getInstance().getDatabase()) - 1;
        FolderSyncManager.getInstance().insertFolder(folder);
    }

    private static Folder2 find(String name) {
        return Folder2.findByName(GNotesApplication.getInstance().getAccountId(), name,
                GNotesApplication.getInstance().getDatabase());
    }

    /** Presses the drag handle and moves the finger down by dy. */
    private static void drag(RecyclerView rows, View handle, int dy) {
        int[] at = new int[2];
        int[] origin = new int[2];
        handle.getLocationInWindow(at);
        rows.getLocationInWindow(origin);
        // The press lands 1 px inside the handle's top-left corner, in coordinates relative to the
        // list, which is where dispatchTouchEvent expects them.
        float x = at[0] - origin[0] + 1, y = at[1] - origin[1] + 1;
        long t = SystemClock.uptimeMillis();
        MotionEvent down = MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0);
        rows.dispatchTouchEvent(down);
        // Ten moves go out 16 ms apart, each covering a tenth of dy; with dy 150 the finger is at
        // 15, 30 and so on up to 150. The idle after each move lets the list respond before the
        // next one.
        for (int i = 1; i <= 10; i++) {
            rows.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 16, MotionEvent.ACTION_MOVE, x, y + dy * i / 10f, 0));
            ListUi.idle();
        }
        // The finger lifts at the full distance, 200 ms after the press.
        rows.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_UP, x, y + dy, 0));
        ListUi.idle();
    }
}
