/*
 * Reminder time being edited, set by date and by hour and minute, with a check for change since
 * setTime.
 */
package org.quadarix.gnotes.framework.model.reminder;

import java.util.Calendar;

public interface NoteTimeModel {

    void setHourMinute(int hour, int minute);

    boolean isChanged();

    void setDate(long date);

    Calendar getCalendar();

    void setTime(long time);
}
