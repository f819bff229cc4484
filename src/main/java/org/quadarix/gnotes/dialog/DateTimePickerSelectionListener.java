/*
 * Relays calendar events from a DateTimePicker's CalendarSetLayout to the picker's scroll view,
 * presenter and title.
 */
package org.quadarix.gnotes.dialog;

import java.util.Date;

import org.quadarix.gnotes.util.DateTimeUtils;
import org.quadarix.widget.CalendarSetLayout;
import org.quadarix.widget.CalendarView;

final class DateTimePickerSelectionListener implements CalendarSetLayout.OnSelectedListener {

    final DateTimePicker picker;

    DateTimePickerSelectionListener(DateTimePicker picker) {
        this.picker = picker;
    }

    @Override
    public void onPageSelected(Date date) {
        // The date argument is not used; the current page is read back from the layout instead.
        CalendarView currentPage = picker.calendarSetLayout.getPrimaryItem();
        picker.scrollView.setEvent(currentPage);
    }

    @Override
    public void onDaySelected(long timestampUTC) {
        picker.presenter.setStartTime(timestampUTC);
        // The title follows the tapped day, formatted as a medium date from the same UTC
        // timestamp.
        picker.titleText.setText(DateTimeUtils.formatMediumDate(new Date(timestampUTC)));
    }
}
