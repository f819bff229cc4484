/*
 * Callback pair for the time picker: onTimeSet gets the picked hour and minute, onCancel a
 * dismissal.
 */
package org.quadarix.gnotes.dialog;

import org.quadarix.widget.radialPicker.RadialPickerLayout;

/**
 * Hears the outcome of the time picker: the chosen time, or that it was cancelled.
 */
public interface TimePickerListener {
    void onTimeSet(RadialPickerLayout view, int hourOfDay, int minute);

    void onCancel();
}
