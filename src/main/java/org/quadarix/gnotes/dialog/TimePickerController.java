/*
 * Drives a time picker view. initialize stores the listener and the start time, onCreate can
 * replace the time from saved state, initView inflates the layout and wires every control to this
 * object, and createView returns that view. Once built, the RadialPickerLayout holds the current
 * time: the header texts are redrawn from it after each change, and saveState writes its values to
 * the bundle. Calls must come in this order, since initView reads the time and onClick uses the
 * picker and the callback.
 */
package org.quadarix.gnotes.dialog;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import java.util.Locale;

import org.quadarix.gnotes.R;
import org.quadarix.widget.radialPicker.RadialPickerLayout;

/**
 * Builds and runs the content of the time picker dialog: the hour and minute display, the AM/PM
 * switch, the clock face, and the done and cancel buttons, which report to the listener.
 */
public final class TimePickerController implements RadialPickerLayout.OnValueSelectedListener,
        View.OnClickListener {
    private static final String KEY_HOUR = "picker_hour_of_day";
    private static final String KEY_MINUTE = "picker_minute";
    private static final String KEY_CURRENT_ITEM = "picker_current_item_showing";
    /**
     * Header color of the field being edited; the other field gets COLOR_UNSELECTED.
     */
    private static final int COLOR_SELECTED = 0xff1976d2;
    private static final int COLOR_UNSELECTED = 0xff757575;

    private TimePickerListener callback;
    /**
     * Starting hour, read only when initView builds the picker.
     */
    private int hourOfDay;
    private int minute;
    private boolean is24HourMode;
    private View rootView;
    private RadialPickerLayout timePicker;
    private TextView hourView;
    private TextView minuteView;
    private TextView ampmView;

    public void initialize(TimePickerListener callback, int hourOfDay, int minute,
                           boolean is24HourMode) {
        this.callback = callback;
        this.hourOfDay = hourOfDay;
        this.minute = minute;
        this.is24HourMode = is24HourMode;
    }

    /**
     * A recreated picker continues from the time it showed before.
     */
    public void onCreate(Bundle savedInstanceState) {
        // containsKey covers a bundle saved before the picker existed, when saveState wrote
        // nothing.
        if (savedInstanceState != null && savedInstanceState.containsKey(KEY_HOUR)) {
            hourOfDay = savedInstanceState.getInt(KEY_HOUR);
            minute = savedInstanceState.getInt(KEY_MINUTE);
        }
    }

    public void initView(Context context, Bundle savedInstanceState) {
        rootView = LayoutInflater.from(context).inflate(R.layout.time_picker_dialog, null);
        hourView = (TextView) rootView.findViewById(R.id.hours);
        minuteView = (TextView) rootView.findViewById(R.id.minutes);
        ampmView = (TextView) rootView.findViewById(R.id.ampm_label);
        timePicker = (RadialPickerLayout) rootView.findViewById(R.id.time_picker);
        // The picker receives the time as it stands after onCreate, so a restored time replaces
        // the one given to initialize.
        timePicker.initialize(hourOfDay, minute, is24HourMode);
        timePicker.setOnValueSelectedListener(this);

        hourView.setOnClickListener(this);
        minuteView.setOnClickListener(this);
        ampmView.setOnClickListener(this);
        // The AM/PM label shows only in 12-hour mode, and updateDisplay fills it.
        ampmView.setVisibility(is24HourMode ? View.GONE : View.VISIBLE);
        rootView.findViewById(R.id.done_button).setOnClickListener(this);
        rootView.findViewById(R.id.cancel_button).setOnClickListener(this);

        // Opens on the hour face unless a saved page is present.
        int currentItem = RadialPickerLayout.HOUR_INDEX;
        if (savedInstanceState != null) {
            currentItem = savedInstanceState.getInt(KEY_CURRENT_ITEM, currentItem);
        }
        setCurrentItemShowing(currentItem);
        updateDisplay();
    }

    public View createView() {
        return rootView;
    }

    public void saveState(Bundle outState) {
        if (timePicker != null) {
            // Reads from the picker rather than the fields, because the fields keep the starting
            // time while the user edits.
            outState.putInt(KEY_HOUR, timePicker.getHours());
            outState.putInt(KEY_MINUTE, timePicker.getMinutes());
            outState.putInt(KEY_CURRENT_ITEM, timePicker.getCurrentItemShowing());
        }
    }

    @Override
    public void onValueSelected(int pickerIndex, int newValue, boolean autoAdvance) {
        updateDisplay();
        // After an hour is picked with autoAdvance, the minute face follows; a minute selection
        // only refreshes the header.
        if (pickerIndex == RadialPickerLayout.HOUR_INDEX && autoAdvance) {
            setCurrentItemShowing(RadialPickerLayout.MINUTE_INDEX);
        }
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.hours) {
            setCurrentItemShowing(RadialPickerLayout.HOUR_INDEX);
        } else if (id == R.id.minutes) {
            setCurrentItemShowing(RadialPickerLayout.MINUTE_INDEX);
        } else if (id == R.id.ampm_label) {
            // Switches the picker between AM and PM, then redraws the header from the picker.
            timePicker.setAmOrPm(timePicker.getIsCurrentlyAmOrPm() == RadialPickerLayout.AM
                    ? RadialPickerLayout.PM : RadialPickerLayout.AM);
            updateDisplay();
        } else if (id == R.id.done_button) {
            // Reports the picker's current hours and minutes; the controller closes no dialog
            // itself.
            callback.onTimeSet(timePicker, timePicker.getHours(), timePicker.getMinutes());
        } else if (id == R.id.cancel_button) {
            callback.onCancel();
        }
    }

    private void setCurrentItemShowing(int index) {
        timePicker.setCurrentItemShowing(index);
        // Colors the header label of the face being shown. It uses views made in initView, so it
        // must not run before initView.
        hourView.setTextColor(index == RadialPickerLayout.HOUR_INDEX
                ? COLOR_SELECTED : COLOR_UNSELECTED);
        minuteView.setTextColor(index == RadialPickerLayout.MINUTE_INDEX
                ? COLOR_SELECTED : COLOR_UNSELECTED);
    }

    /**
     * In 12-hour mode hour 0 and hour 12 both show as 12.
     */
    private void updateDisplay() {
        int hour = timePicker.getHours();
        if (is24HourMode) {
            hourView.setText(String.format(Locale.getDefault(), "%02d", hour));
        } else {
            // Example in 12-hour mode: hour 13 gives 13 % 12 = 1 and shows as 1, and hour 0 gives
            // 0, which shows as 12.
            hourView.setText(String.valueOf(hour % 12 == 0 ? 12 : hour % 12));
            ampmView.setText(timePicker.getIsCurrentlyAmOrPm() == RadialPickerLayout.AM
                    ? R.string.g_am : R.string.g_pm);
        }
        // Minutes always show two digits, so 5 shows as 05.
        minuteView.setText(String.format(Locale.getDefault(), "%02d", timePicker.getMinutes()));
    }
}
