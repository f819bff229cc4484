/*
 * Implemented by the screen that owns the month pages; getSelectedTime supplies the day a new page
 * opens on, both as shown month and picked day.
 */
package org.quadarix.widget;

import android.text.format.Time;

/**
 * The host of a CalendarMonthView: the week start, the picked day, and the month to show.
 */
public interface CalendarViewListener {

    /** A day was picked; only its date counts. */
    void onDateMillisChanged(long time);

    /** The first day of the week, as a Calendar day (1 Sunday ... 7 Saturday). */
    int getFirstDayOfWeek2();

    /** The month of date is to be shown. */
    void onDateSelected(Time date);

    Time getSelectedTime();
}
