package org.quadarix.widget;

import java.util.Date;

/**
 * Outside listener for page changes and day taps in the calendar.
 */
public interface CalendarSetLayout$OnSelectedListener {
    void onPageSelected(Date date);

    void onDaySelected(long date);
}
