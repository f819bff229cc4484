/*
 * Robolectric test of how LockPatternView tracks a drag on a 300×300 px layout. A listener records
 * start, cleared and each detected pattern as strings, and touch sends one MotionEvent per call.
 * The drag must give start plus a single detection listing the cells in the order reached, the
 * skipped middle cell included, and no cleared.
 */
package org.quadarix.widget;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** A drag over the grid reports the cells passed, in order, a cell jumped over included. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LockPatternViewTest {

    @Test
    public void dragReportsCellsInOrderIncludingOnesPassedOver() {
        LockPatternView view = new LockPatternView(RuntimeEnvironment.getApplication());
        view.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 300, 300);
        final List<String> events = new ArrayList<String>();
        view.setOnPatternListener(new LockPatternView.OnPatternListener() {
            public void onPatternStart() { events.add("start"); }
            public void onPatternCleared() { events.add("cleared"); }
            public void onPatternDetected(List<LockPatternView.Cell> pattern) { events.add(pattern.toString()); }
        });
        // Cells are 100 px squares: (0,0) at 50,50; the move to (0,2) passes over (0,1);
        // 150,100 lies between dots and takes nothing.
        touch(view, MotionEvent.ACTION_DOWN, 50, 50);
        touch(view, MotionEvent.ACTION_MOVE, 250, 50);
        touch(view, MotionEvent.ACTION_MOVE, 150, 100);
        // 250,150 lies in row 1, column 2 (Cell.of takes the row first), the last cell added.
        touch(view, MotionEvent.ACTION_MOVE, 250, 150);
        touch(view, MotionEvent.ACTION_UP, 250, 150);

        List<LockPatternView.Cell> expected = Arrays.asList(LockPatternView.Cell.of(0, 0),
                LockPatternView.Cell.of(0, 1), LockPatternView.Cell.of(0, 2), LockPatternView.Cell.of(1, 2));
        // The pattern is compared through List.toString, so the check relies on Cell's toString to
        // tell the cells apart.
        assertEquals(Arrays.asList("start", expected.toString()), events);
    }

    private static void touch(View view, int action, float x, float y) {
        // Both times are 0; only the action and the position matter to the test.
        MotionEvent event = MotionEvent.obtain(0, 0, action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }
}
