/*
 * Host side of the calendar view: supplies marks between dates and receives chosen days.
 */
package org.quadarix.widget;

import java.util.ArrayList;
import java.util.Date;

public interface CalendarViewCallback {

  ArrayList<Integer> marksBetweenDates(Date date, Date secondDate);

  void setSelectDay(long dateInMillis);
}
