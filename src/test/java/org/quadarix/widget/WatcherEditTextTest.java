/*
 * Robolectric tests of WatcherEditText's edit history and paragraph mode, each on a fresh field,
 * since JUnit builds a new test instance per method.
 */
package org.quadarix.widget;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.view.KeyEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The editor field's history (undo/redo) and list (paragraph) mode. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class WatcherEditTextTest {

    private final WatcherEditText edit = new WatcherEditText(RuntimeEnvironment.getApplication());

    @Test
    public void undoWalksBackThroughEditsAndANewEditDropsTheRedoSide() {
        // Holds the last reported undo and redo counts; it is an array because the lambda cannot
        // assign local variables.
        final int[] counts = new int[2];
        edit.setOnEditHistoryChangedListener((undo, redo) -> {
            counts[0] = undo;
            counts[1] = redo;
        });
        edit.setText("a");
        edit.requestFocus();
        edit.getText().append("b");
        edit.getText().append("c");

        edit.undoAction();
        edit.undoAction();
        assertEquals("a", edit.getText().toString());
        edit.redoAction();
        assertEquals("ab", edit.getText().toString());
        // A new edit while "c" waits on the redo side drops it, so the next redo changes nothing.
        edit.getText().append("x");
        edit.redoAction();

        assertEquals("abx", edit.getText().toString());
        // Two undo steps, matching the edits b and x now in the text.
        assertEquals(2, counts[0]);
        assertEquals(0, counts[1]);
    }

    @Test
    public void paragraphModeStartsEachNewLineWithADash() {
        edit.setText(" - milk");
        edit.setParagraphState(true);
        edit.setSelection(edit.length());
        // The newline inserted at the end is what makes the field add " - " before "eggs" is
        // typed.
        edit.getText().insert(edit.length(), "\n");
        edit.getText().append("eggs");

        assertEquals(" - milk\n - eggs", edit.getText().toString());
    }
}
