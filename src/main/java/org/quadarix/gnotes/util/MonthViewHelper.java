/*
 * Adds a selected date to the platform's month grid helper. The grid itself, with its rows,
 * columns and day numbers, comes from MonthDisplayHelper; this class only compares cells with the
 * stored date.
 */
package org.quadarix.gnotes.util;

import android.util.MonthDisplayHelper;

import java.util.Calendar;
import java.util.Date;

/**
 * The 6 x 7 day grid of one month, starting at the week start day, plus the day picked in it.
 */
public class MonthViewHelper extends MonthDisplayHelper {

    /**
     * Holds the moment of construction, so that day counts as selected until setSelectedDate is
     * called.
     */
    private Date selectedDate = new Date();

    public MonthViewHelper(int year, int month, int weekStartDay) {
        super(year, month, weekStartDay);
    }

    public Date getSelectedDate() {
        return selectedDate;
    }

    public void setSelectedDate(Date selectedDate) {
        this.selectedDate = selectedDate;
    }

    /**
     * Whether the cell is the selected day of this month; days of the neighbouring months are not.
     */
    public boolean isSelected(int row, int column) {
        // getDayAt also numbers the leading and trailing days of the neighbouring months. Without
        // this check, the 30th of the previous month in row 0 would match a selected 30th.
        if (!isWithinCurrentMonth(row, column)) {
            return false;
        }
        Calendar selected = Calendar.getInstance();
        selected.setTime(selectedDate);
        // Compared field by field in the default time zone, so the time of day in selectedDate
        // does not matter.
        return selected.get(Calendar.YEAR) == getYear()
                && selected.get(Calendar.MONTH) == getMonth()
                && selected.get(Calendar.DAY_OF_MONTH) == getDayAt(row, column);
    }
}
