package org.quadarix.widget;

import android.view.MotionEvent;

/**
 * Gets each touch with the scroll offset; returning true marks the event consumed.
 */
public interface CalendarScrollView$OnScrollTouchEvent {

    boolean onTouch(MotionEvent event, int y);

}
