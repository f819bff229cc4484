/*
 * Coordinates a reminder time picker. A NoteTimeModelImpl holds the calendar, the ActivityIdHolder
 * view holds the chosen time in millis through setNoteId and getNoteId, and the
 * DateSelectedListener given to setDateDialog receives the result. showTimePicker opens a
 * TimePickerFragment whose TimeSetListener writes the picked hour and minute back. setDateDialog
 * must be called before save or showDialog, since both call dateDialog without a null check.
 */
package org.quadarix.gnotes.framework.timepicker;

import android.text.format.DateFormat;

import java.util.Calendar;

import org.quadarix.gnotes.dialog.DateSelectedListener;
import org.quadarix.gnotes.dialog.TimePickerFragment;
import org.quadarix.gnotes.framework.model.reminder.NoteTimeModel;
import org.quadarix.gnotes.framework.model.reminder.NoteTimeModelImpl;
import org.quadarix.gnotes.framework.view.reminder.ActivityIdHolder;

public final class TimePresenter {
  ActivityIdHolder view;
  NoteTimeModel model;
  private DateSelectedListener dateDialog;

  public TimePresenter(ActivityIdHolder view) {
    this.view = view;
    model = new NoteTimeModelImpl();
  }

  public final void setTime(long date) {
    model.setTime(date);
    long time = model.getCalendar().getTimeInMillis();
    view.setNoteId(time);
  }

  /**
   * Reads the view's time back into the model and notifies dateDialog only when the model reports
   * a change.
   */
  public final void save() {
    model.setDate(view.getNoteId());
    if (model.isChanged()) {
      dateDialog.onDateChanged(model.getCalendar().getTimeInMillis());
    }
  }

  public final void setStartTime(long date) {
    model.setDate(date);
  }

  public final void showDialog() {
    dateDialog.onReset();
  }

  public final void showTimePicker() {
    Calendar cal = model.getCalendar();
    TimePickerFragment timePicker =
        TimePickerFragment.newInstance(cal.get(Calendar.HOUR_OF_DAY), cal.get(Calendar.MINUTE),
            DateFormat.is24HourFormat(view.getActivity2()));
    timePicker.setListener(new TimeSetListener(this));
    timePicker.show(view.getActivity2().getFragmentManager(), "RadialTimePickerDialogFragment");
  }

  public final void setDateDialog(DateSelectedListener dateDialog) {
    this.dateDialog = dateDialog;
  }
}
