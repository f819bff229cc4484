/*
 * Applies a time chosen in the picker: the hour and minute go into the presenter's model, and the
 * resulting calendar millis are pushed to the view. Cancel does nothing.
 */
package org.quadarix.gnotes.framework.timepicker;

import org.quadarix.gnotes.dialog.TimePickerListener;
import org.quadarix.widget.radialPicker.RadialPickerLayout;

final class TimeSetListener implements TimePickerListener {
  final TimePresenter presenter;

  TimeSetListener(TimePresenter presenter) {
    this.presenter = presenter;
  }

  @Override
  public final void onTimeSet(RadialPickerLayout view, int hourOfDay, int minute) {
    presenter.model.setHourMinute(hourOfDay, minute);
    presenter.view.setNoteId(presenter.model.getCalendar().getTimeInMillis());
  }

  @Override
  public final void onCancel() {
  }
}
