/*
 * Saves two notes straight into the app database, launches the app through StartApp as the
 * launcher does, and checks that the first screen is NotesListActivity with the all-notes title
 * and both notes shown. The static save helper is shared with other tests that need a note in
 * place before launch.
 */
package org.quadarix.gnotes;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.quadarix.gnotes.attachment.Note2;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The launcher from the manifest opens the notes list on the notes saved before. */
@RunWith(RobolectricTestRunner.class)
public class NotesListStartTest {

    @Test
    public void launcherOpensTheNotesListShowingTheSavedNotes() throws Exception {
        save("Shopping\nmilk");
        save("Call Ann");

        Activity screen = StartApp.launch();

        assertEquals(NotesListActivity.class, screen.getClass());
        TextView title = (TextView) screen.findViewById(R.id.toolbar).findViewById(R.id.title);
        assertEquals(screen.getString(R.string.notesbooks_all_folder), title.getText().toString());
        RecyclerView list = (RecyclerView) screen.findViewById(R.id.collectionView);
        Set<String> shown = new HashSet<String>();
        for (int i = 0; i < list.getChildCount(); i++) {
            // Rows are grid cells or list rows depending on the stored display mode, so both title
            // ids are tried and whichever the row has is read.
            for (int id : new int[]{R.id.grid_title, R.id.list_title}) {
                TextView t = (TextView) list.getChildAt(i).findViewById(id);
                if (t != null) {
                    shown.add(t.getText().toString());
                }
            }
        }
        // Comparing sets ignores display order; for the multi-line note only its first line is
        // expected as the title.
        assertEquals(new HashSet<String>(Arrays.asList("Shopping", "Call Ann")), shown);
        // The empty-list placeholder must be GONE once notes are shown.
        assertEquals(View.GONE, screen.findViewById(R.id.note_list_empty__list).getVisibility());
    }

    static void save(String content) {
        GNotesApplication app = (GNotesApplication) RuntimeEnvironment.getApplication();
        Note2 note = new Note2();
        // The current account id is stored so the note belongs to the account whose list is
        // launched.
        note.userId = app.getAccountId();
        note.content = content;
        note.createdTime = note.modifiedTime = System.currentTimeMillis();
        Note2.insert(note, app.getDatabase());
    }
}
