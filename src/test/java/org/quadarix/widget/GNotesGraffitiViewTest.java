/*
 * Robolectric test of GNotesGraffitiView's paint status, file save and undo/redo. The view is
 * measured and laid out at 200×200 px, a listener records onDrawn and onCleared in order, and the
 * stroke helper feeds one down, move, up sequence. The test then steps through NONE, PAINTED with
 * a non-empty saved file, CLEAR, and the undo and redo checks.
 */
package org.quadarix.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.view.MotionEvent;
import android.view.View;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * A stroke makes the drawing PAINTED and savable; a clear makes it CLEAR and can be undone; a new
 * stroke after an undo ends the redo history.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class GNotesGraffitiViewTest {

    @Test
    public void strokesAndClearsSetTheStatusTheSaveActsOn() {
        GNotesGraffitiView view = new GNotesGraffitiView(RuntimeEnvironment.getApplication());
        view.measure(View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 200, 200);
        final List<String> events = new ArrayList<String>();
        view.setOnDrawnListener(new GNotesGraffitiView.OnDrawnListener() {
            public void onDrawn() { events.add("drawn"); }
            public void onCleared() { events.add("cleared"); }
        });
        assertEquals(GNotesGraffitiView.PaintStatus.NONE, view.getPaintStatus());

        stroke(view);
        assertEquals(GNotesGraffitiView.PaintStatus.PAINTED, view.getPaintStatus());
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "paint.png");
        assertTrue(view.saveToFile(file));
        assertTrue(file.length() > 0);

        view.clear();
        assertEquals(GNotesGraffitiView.PaintStatus.CLEAR, view.getPaintStatus());
        view.undo();
        assertEquals(GNotesGraffitiView.PaintStatus.PAINTED, view.getPaintStatus());
        assertTrue(view.canRedo());
        stroke(view);
        // A stroke after an undo drops what redo could have brought back.
        assertFalse(view.canRedo());
        // Exactly three callbacks, with cleared in the middle; only their count and that position
        // are checked, not which calls made the first and the last.
        assertEquals(3, events.size());
        assertEquals("cleared", events.get(1));
    }

    private static void stroke(View view) {
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
        for (int i = 0; i < actions.length; i++) {
            // obtain(downTime 0, eventTime i, action, x, y, metaState 0) gives the points (20,30),
            // (60,50) and (100,70), all inside the 200×200 view.
            MotionEvent event = MotionEvent.obtain(0, i, actions[i], 20 + 40 * i, 30 + 20 * i, 0);
            view.dispatchTouchEvent(event);
            event.recycle();
        }
    }
}
