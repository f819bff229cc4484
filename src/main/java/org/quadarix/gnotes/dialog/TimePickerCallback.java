/*
 * Passes TimePickerController's events to TimePickerFragment: each event closes the fragment first
 * and then goes on to the fragment's listener.
 */
package org.quadarix.gnotes.dialog;

import org.quadarix.widget.radialPicker.RadialPickerLayout;

final class TimePickerCallback implements TimePickerListener {

    final TimePickerFragment fragment;

    TimePickerCallback(TimePickerFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onTimeSet(RadialPickerLayout view, int hour, int minute) {
        // Done closes the picker, as cancel does.
        fragment.dismiss();
        // listener starts as a no-op default, so this check only matters after setListener(null).
        if (fragment.listener != null) {
            fragment.listener.onTimeSet(view, hour, minute);
        }
    }

    @Override
    public void onCancel() {
        fragment.dismiss();
        if (fragment.listener != null) {
            fragment.listener.onCancel();
        }
    }
}
