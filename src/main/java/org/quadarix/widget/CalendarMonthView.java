/*
 * Adapts the shared month grid to Time values. The constructor shows the host's selected month,
 * and picked days are forwarded as milliseconds. A pick in a neighbouring month is detected
 * because the grid calls goPreviousView or goNextView before setSelectDay. The slide flag is
 * static, so a slide marked for one page blocks touches on both pages until onSlideFinished runs
 * on either.
 */
package org.quadarix.widget;

import android.content.Context;
import android.text.format.Time;
import android.view.MotionEvent;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import org.quadarix.gnotes.util.SystemUtils;

/**
 * One month page of the older calendar screen (a ViewSwitcher holds two): the month grid of
 * CalendarView, driven by android.text.format.Time. A picked day goes to the listener; a day of the
 * previous or next month also asks the listener to show that month. Taps are ignored while the
 * pages slide.
 */
public class CalendarMonthView extends CalendarView implements CalendarViewCallback, Navigator {

    private static boolean animating;

    private final CalendarViewListener listener;

    /**
     * Set by goPreviousView or goNextView and consumed by the next setSelectDay, so it is true
     * only between those two calls.
     */
    private boolean otherMonthPicked;

    public CalendarMonthView(Context context, CalendarViewListener listener) {
        super(context, null, listener.getFirstDayOfWeek2(), SystemUtils.isChineseLocale());
        this.listener = listener;
        mNavigator = this;
        setCallback(this);
        // The selected time serves both as the month to show and as the picked day.
        setMonth(listener.getSelectedTime(), listener.getSelectedTime());
    }

    /** Marks the start of a page slide; onSlideFinished ends it. */
    public static void markAnimating() {
        animating = true;
    }

    public void onSlideFinished() {
        animating = false;
        repaint();
    }

    public void setMonth(Time month, Time selected) {
        setSelectedTime(new Date(month.toMillis(false)), new Date(selected.toMillis(false)), null);
    }

    /** The shown month (its first day). */
    public Time getMonthTime() {
        Time time = new Time();
        // Time and Calendar both count months from 0, so the Calendar month is passed as is; month
        // index 2 gives day 1 of month 2 of the shown year.
        time.set(1, mViewCalendar.get(Calendar.MONTH), mViewCalendar.get(Calendar.YEAR));
        return time;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning true while sliding consumes the touch without handing it to the grid.
        return animating || super.onTouchEvent(event);
    }

    @Override
    public void goPreviousView() {
        otherMonthPicked = true;
    }

    @Override
    public void goNextView() {
        otherMonthPicked = true;
    }

    /** The older screen marks no days. */
    @Override
    public ArrayList<Integer> marksBetweenDates(Date date, Date secondDate) {
        return null;
    }

    @Override
    public void setSelectDay(long dateInMillis) {
        // Every pick is reported; only a pick that moved to a neighbouring month also asks the
        // host to show that month.
        listener.onDateMillisChanged(dateInMillis);
        if (otherMonthPicked) {
            otherMonthPicked = false;
            Time time = new Time();
            time.set(dateInMillis);
            listener.onDateSelected(time);
        }
    }
}
