/*
 * Presents a calendar and a time row in a GNotesDialog for picking a due date and time, with the
 * result going to a DateSelectedListener through a TimePresenter. show passes the starting time in
 * the arguments and sets the callback field directly. onCreate builds the presenter with that
 * callback, and onCreateDialog wires the views before giving the presenter the starting time. The
 * presenter reaches back through the ActivityIdHolder methods: setNoteId displays a time given in
 * milliseconds, getNoteId reads the calendar's selection, and getActivity2 returns the host
 * activity.
 */
package org.quadarix.gnotes.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.TextView;

import java.util.Calendar;
import java.util.Date;

import org.quadarix.gnotes.R;
import org.quadarix.gnotes.framework.timepicker.TimePresenter;
import org.quadarix.gnotes.framework.view.reminder.ActivityIdHolder;
import org.quadarix.gnotes.util.DateTimeUtils;
import org.quadarix.widget.CalendarScrollView;
import org.quadarix.widget.CalendarSetLayout;
import org.quadarix.widget.GNotesDialog;

public class DateTimePicker extends DialogFragment implements View.OnClickListener,
      ActivityIdHolder {

   private Activity activity;
   private GNotesDialog dialog;
   CalendarSetLayout calendarSetLayout;
   TextView titleText;
   private View timeSetLayout;
   private TextView dueTimeText;
   private DateSelectedListener callback;
   CalendarScrollView scrollView;

   TimePresenter presenter;

   public static void show(long dueTime, DateSelectedListener callback, FragmentManager manager) {

      DateTimePicker jumpToDatePicker = new DateTimePicker();
      Bundle args = new Bundle();
      args.putLong("key_time", dueTime);
      jumpToDatePicker.setArguments(args);

      // The callback is not placed in the arguments bundle, so it must be set before show() for
      // onCreate to hand it to the presenter.
      jumpToDatePicker.callback = callback;

      jumpToDatePicker.show(manager, "DateTimePicker");
   }

   @Override public void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      // Retaining the instance keeps callback and presenter alive across configuration changes,
      // since neither is stored in saved state.
      setRetainInstance(true);

      this.activity = getActivity();

      presenter = new TimePresenter(this);
      presenter.setDateDialog(this.callback);
   }

   @Override public void onSaveInstanceState(Bundle outState) {
      super.onSaveInstanceState(outState);
   }

   @Override public Dialog onCreateDialog(Bundle savedInstanceState) {
      View contentView = getActivity().getLayoutInflater().inflate(R.layout.dialog_date_time_picker, null);

      scrollView = (CalendarScrollView) contentView.findViewById(R.id.scroll_view);
      calendarSetLayout = (CalendarSetLayout) contentView.findViewById(R.id.calendar_set_layout);
      calendarSetLayout.setOnSelectedListener(new DateTimePickerSelectionListener(this));
      timeSetLayout = contentView.findViewById(R.id.time_set_layout);

      this.titleText = (TextView) contentView.findViewById(R.id.title_text);
      dueTimeText = (TextView) contentView.findViewById(R.id.due_time_text);
      timeSetLayout.setOnClickListener(this);

      dialog = new GNotesDialog(getActivity());

      dialog.setView(contentView);

      dialog.setPositiveButton(R.string.btn_done, new DateTimePickerOkClickListener(this));
      dialog.setNegativeButton(R.string.calendar_reminder_clear, new DateTimePickerCancelClickListener(this));

      long dueTime = getArguments().getLong("key_time", 0);
      // A missing key_time yields 0. setNoteId dereferences calendarSetLayout, dueTimeText and
      // titleText, so it must not be reached before they are assigned above.
      presenter.setTime(dueTime);

      return dialog;
   }

   /**
    * Treats id as epoch milliseconds. It moves the calendar to that date with the flag false, then
    * writes the clock time and a medium-format date into the header.
    */
   @Override public final void setNoteId(long id) {
      this.calendarSetLayout.setDate(id, false);

      StringBuilder str = new StringBuilder();
      Calendar date = Calendar.getInstance();
      date.setTimeInMillis(id);
      int hour = date.get(Calendar.HOUR_OF_DAY);
      int minute = date.get(Calendar.MINUTE);
      // 24 format
      if (DateFormat.is24HourFormat(activity)) {
         // In 24-hour mode both fields are zero-padded, so 9:05 becomes "09:05".
         if (hour < 10) {
            str.append("0" + hour);
         } else {
            str.append(hour);
         }
         str.append(":");
         if (minute < 10) {
            str.append("0" + minute);
         } else {
            str.append(minute);
         }
      } else {
         // 12-hour mode shows hours 0 and 12 as "12" and pads the other hours, so 13:07 gives
         // "01:07" and 00:30 gives "12:30".
         hour = hour % 12;
         if (hour == 0) {
            str.append("12");
         } else if (hour < 10) {
            str.append("0" + hour);
         } else {
            str.append(hour);
         }
         str.append(":");
         if (minute < 10) {
            str.append("0" + minute);
         } else {
            str.append(minute);
         }
         // HOUR_OF_DAY / 12 is 1 for hours 12 to 23, which selects the PM suffix; hours 0 to 11
         // get AM.
         if (date.get(Calendar.HOUR_OF_DAY) / 12 > 0) {
            str.append(" " + getString(R.string.g_pm));
         } else {
            str.append(" " + getString(R.string.g_am));
         }
      }
      this.dueTimeText.setText(str.toString());
      this.titleText.setText(DateTimeUtils.formatMediumDate(new Date(id)));
   }

   @Override public final Activity getActivity2() {
      return activity;
   }

   @Override public final long getNoteId() {
      // Returns the calendar's current selection in milliseconds, not the value last passed to
      // setNoteId.
      Calendar date = this.calendarSetLayout.getSelectedTime();
      return date.getTimeInMillis();
   }

   @Override public void onClick(View v) {
      // Only the time row is handled; tapping it asks the presenter to open the time picker.
      switch (v.getId()) {
         case R.id.time_set_layout:
            presenter.showTimePicker();
            break;
      }
   }
}
