/*
 * Robolectric test that HandWritingView gathers strokes into one gesture until GESTURE_PAUSE_MS
 * passes without a new one. The view is the content of a started Activity, and a listener collects
 * the gestures handed over. Between strokes, idleFor advances the main looper's clock.
 */
package org.quadarix.widget;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.gesture.Gesture;
import android.os.Looper;
import android.view.MotionEvent;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Strokes written within the pause make one gesture, handed over once the pause has passed. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class HandWritingViewTest {

    @Test
    public void strokesWithinThePauseFormOneGesture() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        HandWritingView view = new HandWritingView(activity);
        activity.setContentView(view);
        final List<Gesture> gestures = new ArrayList<Gesture>();
        view.setOnGesturePerformedListener(new HandWritingView.OnGesturePerformedListener() {
            public void onGesturePerformed(HandWritingView v, Gesture gesture) { gestures.add(gesture); }
        });

        stroke(view, 10);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(HandWritingView.GESTURE_PAUSE_MS / 2));
        stroke(view, 60);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(HandWritingView.GESTURE_PAUSE_MS / 2));
        assertEquals(0, gestures.size());

        // With P = GESTURE_PAUSE_MS, the clock stood only P/2 after the second stroke before this
        // call and now stands 1.5P after it. That is past the pause even when P/2 rounds down for
        // an odd P.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(HandWritingView.GESTURE_PAUSE_MS));
        assertEquals(1, gestures.size());
        assertEquals(2, gestures.get(0).getStrokesCount());
    }

    private static void stroke(HandWritingView view, float x) {
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
        for (int i = 0; i < actions.length; i++) {
            // Points (x,20), (x+10,50) and (x+20,80): the strokes at x 10 and x 60 span 10–30 and
            // 60–80.
            MotionEvent event = MotionEvent.obtain(0, i, actions[i], x + 10 * i, 20 + 30 * i, 0);
            view.dispatchTouchEvent(event);
            event.recycle();
        }
    }
}
