/*
 * Checks in Robolectric that the notes list's toolbar menu moves a saved note from a grid cell to
 * a list row with title and content, then to a row with only the title. The note and both display
 * preferences are stored before StartApp.launch, so the list is built from them. chooseMenu fires
 * a toolbar item and drains the main looper, and text reads one TextView of a row. The last two
 * assertions check that both menu choices were also written back to AppPreferences.
 */
package org.quadarix.gnotes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.quadarix.gnotes.prefs.AppPreferences;
import org.robolectric.RobolectricTestRunner;

/** The toolbar menu switches the list between grid and list, and list rows between content and title only. */
@RunWith(RobolectricTestRunner.class)
public class NoteListDisplayTest {

    @Test
    public void menuSwitchesGridToListAndContentToTitleOnly() throws Exception {
        // The assertions below read the first line back as the row title and the remaining text as
        // the content.
        NotesListStartTest.save("Shopping\nmilk and eggs");
        AppPreferences.getInstance().setDisplayBy(2);
        AppPreferences.getInstance().setNoteListDisplayContent(true);
        Activity screen = StartApp.launch();
        RecyclerView list = (RecyclerView) screen.findViewById(R.id.collectionView);

        assertTrue(list.getLayoutManager() instanceof GridLayoutManager);
        assertEquals("milk and eggs", text(list.getChildAt(0), R.id.grid_notes));

        chooseMenu(screen, R.id.view_type);
        assertFalse(list.getLayoutManager() instanceof GridLayoutManager);
        assertEquals("Shopping", text(list.getChildAt(0), R.id.list_title));
        assertEquals("milk and eggs", text(list.getChildAt(0), R.id.list_content));

        chooseMenu(screen, R.id.list_view_type);
        assertEquals("Shopping", text(list.getChildAt(0), R.id.list_title));
        // Title-only rows have no content view at all, so the lookup returns null rather than a
        // hidden view.
        assertNull(list.getChildAt(0).findViewById(R.id.list_content));
        assertEquals(1, AppPreferences.getInstance().getDisplayBy());
        assertFalse(AppPreferences.getInstance().isNoteListDisplayContent());
    }

    private static void chooseMenu(Activity screen, int itemId) {
        ((Toolbar) screen.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(itemId, 0);
        // Robolectric's main looper runs posted work only when it is idled; a second lets any
        // relayout or rebinding posted by the menu action finish before the rows are read.
        shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
    }

    /**
     * If the row lacks a TextView with this id, the cast or the null result throws, which fails
     * the test.
     */
    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }
}
