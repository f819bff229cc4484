/*
 * Drives the time picker dialog the way a finger would. It opens the dialog at 8:30 in 24-hour
 * mode and lays the dial out at a known size. It taps an hour on the inner ring and then a minute
 * on the outer ring, and presses Done. The test then checks that the listener got exactly one
 * "15:45" and that the dialog closed. Each step runs only after the main looper has been idled,
 * because the dialog and its views exist only once the fragment transaction has run.
 */
package org.quadarix.gnotes.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.quadarix.gnotes.R;
import org.quadarix.widget.radialPicker.RadialPickerLayout;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * Picking on the clock face: an hour on the inner ring in 24-hour mode is an afternoon hour,
 * lifting the finger moves on to the minutes, and Done reports the time and closes the picker.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class TimePickerFragmentTest {

    @Test
    public void doneReportsTheHourAndMinutePickedOnTheDial() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The start of 8:30 differs from both picked values, so "15:45" proves that the hour and
        // the minute were each replaced by a tap.
        TimePickerFragment fragment = TimePickerFragment.newInstance(8, 30, true);
        final List<String> results = new ArrayList<String>();
        fragment.setListener(new TimePickerListener() {
            public void onTimeSet(RadialPickerLayout view, int hourOfDay, int minute) {
                results.add(hourOfDay + ":" + minute);
            }
            public void onCancel() { results.add("cancel"); }
        });
        fragment.show(activity.getFragmentManager(), "picker");
        // Without running the pending transaction and idling the looper, getDialog would still be
        // null on the next lines.
        activity.getFragmentManager().executePendingTransactions();
        shadowOf(Looper.getMainLooper()).idle();

        RadialPickerLayout picker = (RadialPickerLayout) fragment.getDialog().findViewById(R.id.time_picker);
        // The view must be measured and laid out 400 by 400 so the dial has a centre at (200, 200)
        // and a radius that the touch handling can compare against; unlaid, its size is zero.
        picker.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
        picker.layout(0, 0, 400, 400);
        // Radius 190: the inner ring (hours 00, 13-23) sits at about 104, the outer at 152.
        tap(picker, 200 + 104, 200);   // three o'clock, inner ring: 15
        // x = 48 is 152 left of the centre, which is nine o'clock on the outer ring; on the minute
        // face that is 45.
        tap(picker, 200 - 152, 200);   // now minutes; nine o'clock: 45
        fragment.getDialog().findViewById(R.id.done_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // Exactly one entry means onTimeSet ran once and onCancel never ran.
        assertEquals(1, results.size());
        assertEquals("15:45", results.get(0));
        assertFalse(fragment.getDialog() != null && fragment.getDialog().isShowing());
    }

    /**
     * Sends a down and an up at the same point. The up, lifting the finger, is what moves the
     * picker on from hours to minutes. Both events are recycled back to the MotionEvent pool
     * afterwards.
     */
    private static void tap(View view, float x, float y) {
        MotionEvent down = MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0);
        MotionEvent up = MotionEvent.obtain(0, 1, MotionEvent.ACTION_UP, x, y, 0);
        view.dispatchTouchEvent(down);
        view.dispatchTouchEvent(up);
        down.recycle();
        up.recycle();
    }
}
