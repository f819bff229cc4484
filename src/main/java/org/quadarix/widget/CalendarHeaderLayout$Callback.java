package org.quadarix.widget;

/**
 * Navigation requests sent from the calendar header.
 */
public interface CalendarHeaderLayout$Callback {
	public void scrollToPreMonth();
	public void scrollToNextMonth();
	public void goToday();
	public void goTomorrow();
	public void goNextWeek();

}
