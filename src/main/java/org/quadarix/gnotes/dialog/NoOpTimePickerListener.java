/*
 * TimePickerListener that ignores both events; TimePickerFragment uses it until setListener
 * supplies another.
 */
package org.quadarix.gnotes.dialog;

import org.quadarix.widget.radialPicker.RadialPickerLayout;

final class NoOpTimePickerListener implements TimePickerListener {
    @Override
    public void onTimeSet(RadialPickerLayout view, int hour, int minute) {
    }

    @Override
    public void onCancel() {
    }
}
