/*
 * Cancel button handler for DateTimePicker: asks the picker's presenter to show its dialog, then
 * dismisses the picker.
 */
package org.quadarix.gnotes.dialog;

import android.view.View;

final class DateTimePickerCancelClickListener implements View.OnClickListener {

    final DateTimePicker picker;

    DateTimePickerCancelClickListener(DateTimePicker picker) {
        this.picker = picker;
    }

    @Override
    public void onClick(View v) {
        picker.presenter.showDialog();
        picker.dismiss();
    }

}
