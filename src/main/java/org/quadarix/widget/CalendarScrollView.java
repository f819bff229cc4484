/*
 * ScrollView that lets a registered OnScrollTouchEvent see each touch, together with the current
 * vertical scroll offset, before normal scrolling handles it.
 */
package org.quadarix.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

public class CalendarScrollView extends ScrollView {

    public interface OnScrollTouchEvent {

        boolean onTouch(MotionEvent event, int y);

    }

    private OnScrollTouchEvent mEvent;

    public CalendarScrollView(Context context) {
        this(context, null);
    }

    public CalendarScrollView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CalendarScrollView(Context context, AttributeSet attrs,
                              int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        boolean isConsumed = false;
        // With no listener set, the view acts like a plain ScrollView.
        if (mEvent != null) {
            isConsumed = mEvent.onTouch(ev, getScrollY());
        }
        // The non-short-circuit OR means super.onTouchEvent always runs, so the view still scrolls
        // when the listener consumes the event. The result is true if either side handled it.
        return isConsumed | super.onTouchEvent(ev);
    }

    public OnScrollTouchEvent getEvent() {
        return mEvent;
    }

    public void setEvent(OnScrollTouchEvent event) {
        mEvent = event;
    }

    /** The month page shown now: it gets the touches this view handles. */
    public void setMonthView(CalendarView monthView) {
        setEvent(monthView);
    }

}
