/*
 * A dialog fragment hosting a time picker whose view and state live in a TimePickerController.
 * newInstance stores the hour, minute and 24-hour mode in the arguments. onCreate reads them back
 * and creates the controller, and onCreateView initializes it with a TimePickerCallback before
 * building the view. Picks and cancels reach the listener through that callback, and
 * onSaveInstanceState writes the same three values plus the controller's own state.
 */
package org.quadarix.gnotes.dialog;

import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

public final class TimePickerFragment extends DialogFragment {

    /**
     * One shared no-op instance fills in until setListener is called, so listener is not null by
     * default.
     */
    private static TimePickerListener defaultListener = new NoOpTimePickerListener();
    TimePickerListener listener;
    private DialogInterface.OnDismissListener dismissListener;
    private TimePickerController controller;
    private int hourOfDay;
    private int minute;
    private boolean is24HourMode;

    public TimePickerFragment() {
        this.listener = defaultListener;
    }

    public static TimePickerFragment newInstance(int hour, int minute, boolean is24HourMode) {
        TimePickerFragment timePickerFragment = new TimePickerFragment();
        Bundle args = new Bundle();
        args.putInt("HourOfDay", hour);
        args.putInt("Minute", minute);
        args.putBoolean("Is24HourMode", is24HourMode);
        timePickerFragment.setArguments(args);

        return timePickerFragment;
    }

    public final void setListener(TimePickerListener timePickerListener) {
        this.listener = timePickerListener;
    }

    @Override
    public final void onCreate(Bundle savedInstance) {
        super.onCreate(savedInstance);

        controller = new TimePickerController();
        // Assumes newInstance was used; without arguments, getArguments() returns null and the
        // next line throws.
        Bundle args = getArguments();
        hourOfDay = args.getInt("HourOfDay");
        minute = args.getInt("Minute");
        is24HourMode = args.getBoolean("Is24HourMode");
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container,
                                   Bundle savedInstance) {
        controller.initialize(new TimePickerCallback(this), hourOfDay, minute, is24HourMode);
        // Gets the saved Bundle, where onSaveInstanceState stored the controller's state.
        controller.onCreate(savedInstance);

        // The title feature must be requested before the dialog's content is set, and that happens
        // after onCreateView returns.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        controller.initView(getActivity(), savedInstance);

        return controller.createView();
    }

    @Override
    public final void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);

        if (dismissListener != null) {
            dismissListener.onDismiss(dialog);
        }
    }

    @Override
    public final void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putInt("HourOfDay", hourOfDay);
        outState.putInt("Minute", minute);
        outState.putBoolean("Is24HourMode", is24HourMode);
        controller.saveState(outState);
    }
}
