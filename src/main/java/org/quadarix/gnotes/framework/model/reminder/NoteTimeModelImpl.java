/*
 * Keeps the reminder time being edited as epoch milliseconds, alongside the value it started from.
 * setTime must come first. setDate and setHourMinute then replace parts of currentTime, and
 * isChanged compares it with the starting value.
 */
package org.quadarix.gnotes.framework.model.reminder;

import java.util.Calendar;

import org.quadarix.gnotes.util.DateTimeUtils;

public final class NoteTimeModelImpl implements NoteTimeModel {

    private long originalTime = 0;
    private long currentTime = 0;

    @Override
    public final void setTime(long time) {
        // With no stored time (zero or negative), the original keeps that raw value while the edit
        // starts at the next half hour. A positive time is stored minute-truncated as the
        // original, while currentTime keeps the exact value passed in.
        if (time <= 0) {
            originalTime = time;
            time = DateTimeUtils.getNextHalfHourMillis();
        } else {
            originalTime = DateTimeUtils.truncateToMinute(time);
        }
        currentTime = time;
    }

    @Override
    public final Calendar getCalendar() {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(currentTime);
        return c;
    }

    @Override
    public final void setHourMinute(int hour, int minute) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(currentTime);

        calendar.set(Calendar.HOUR_OF_DAY, hour);
        calendar.set(Calendar.MINUTE, minute);
        // Seconds and milliseconds are zeroed so the result lines up with a minute-truncated
        // original. For example, picking 9:30 when the original is 9:30:00 makes isChanged false
        // again.
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);

        currentTime = calendar.getTimeInMillis();
    }

    @Override
    public final boolean isChanged() {
        return originalTime != currentTime;
    }

    @Override
    public final void setDate(long time) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(time);
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH);
        int day = calendar.get(Calendar.DAY_OF_YEAR);

        // The date fields read from the argument are written onto currentTime, which keeps its
        // hour and minute; DAY_OF_YEAR is set last, after YEAR and MONTH.
        calendar.clear();
        calendar.setTimeInMillis(currentTime);
        calendar.set(Calendar.YEAR, year);
        calendar.set(Calendar.MONTH, month);
        calendar.set(Calendar.DAY_OF_YEAR, day);

        currentTime = calendar.getTimeInMillis();
    }

}
