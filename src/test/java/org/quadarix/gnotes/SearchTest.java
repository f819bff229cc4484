/*
 * Checks that note search hides notes in a locked folder and opens a hit in the editor with the
 * query attached. It covers both the list's in-app search screen and a system ACTION_SEARCH
 * intent. The test stores three notes, turns on a passcode and moves one note into a locked
 * folder, then searches through the UI helpers in ListUi.
 */
package org.quadarix.gnotes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.SearchManager;
import android.content.ContentUris;
import android.content.Intent;
import android.net.Uri;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.quadarix.gnotes.attachment.Folder2;
import org.quadarix.gnotes.attachment.Note2;
import org.quadarix.gnotes.lock.AppLock;
import org.quadarix.gnotes.prefs.AppPreferences;
import org.quadarix.gnotes.sync.manager.FolderSyncManager;
import org.quadarix.widget.LockPatternUtils;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Search from the list's toolbar and from the system: notes in locked folders stay out; a hit opens in the editor. */
@RunWith(RobolectricTestRunner.class)
public class SearchTest {

    @Before
    public void fresh() {
        // Runs before each test, since singletons such as AppPreferences can outlive the
        // application of an earlier test.
        ListUi.freshSingletons();
    }

    @Test
    public void searchLeavesLockedFoldersOutAndOpensTheHit() throws Exception {
        GNotesApplication app = GNotesApplication.getInstance();
        Note2 call = note("Call Ann");
        note("Shopping");
        AppPreferences.getInstance().setLockPasscode("2580");
        new LockPatternUtils(app).setLockPasscodeEnabled(true);
        Folder2 secret = new Folder2();
        secret.rowId = -1000L;
        secret.userId = app.getAccountId();
        secret.name = "Private";
        secret.locked = true;
        FolderSyncManager.getInstance().insertFolder(secret);
        // The folder is read back by name so the id used below is the one stored in the database.
        secret = Folder2.findByName(app.getAccountId(), "Private", app.getDatabase());
        Note2.moveToFolder(note("Ann's bank PIN").noteId, app.getAccountId(), app.getDatabase(), secret.rowId);
        AppLock.getInstance().resetLock();

        Activity list = StartApp.launch();
        list.findViewById(R.id.search).performClick();
        Activity search = ListUi.startNext(list);
        ((TextView) search.findViewById(R.id.search_input)).setText("Ann");
        ListUi.idle();
        // The locked note matches the query but must be absent; Shopping does not match at all.
        assertNull(ListUi.find(search.findViewById(R.id.collectionView), "Ann's bank PIN"));
        assertNull(ListUi.find(search.findViewById(R.id.collectionView), "Shopping"));
        ListUi.tap(search.findViewById(R.id.collectionView), "Call Ann");

        Intent open = shadowOf(search).getNextStartedActivity();
        assertEquals(GNotesDetailActivity.class.getName(), open.getComponent().getClassName());
        // The editor is opened on an empty URI carrying the note's reminderId as its id, with the
        // query passed along as user_query.
        assertEquals(ContentUris.withAppendedId(Uri.EMPTY, call.reminderId), open.getData());
        assertEquals("Ann", open.getStringExtra("user_query"));

        // A system search arrives as ACTION_SEARCH with SearchManager.QUERY, and its results must
        // include a prefix match.
        Activity system = Robolectric.buildActivity(GNotesSearchActivity.class,
                new Intent(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, "Shop")).setup().get();
        ListUi.idle();
        assertNotNull(ListUi.find(system.findViewById(R.id.collectionView), "Shopping"));
    }

    /**
     * Each note gets a modified time one minute after the previous one, so their order by time is
     * fixed, even across tests in the same run since the field is static.
     */
    private static long time = System.currentTimeMillis();

    private static Note2 note(String content) {
        GNotesApplication app = GNotesApplication.getInstance();
        Note2 note = new Note2();
        note.userId = app.getAccountId();
        note.content = content;
        note.createdTime = note.modifiedTime = (time += 60000);
        return Note2.insert(note, app.getDatabase());
    }
}
