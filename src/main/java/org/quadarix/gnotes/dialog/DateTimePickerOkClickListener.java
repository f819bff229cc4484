/*
 * OK button handler for DateTimePicker: has the presenter save first, then dismisses the picker.
 */
package org.quadarix.gnotes.dialog;

import android.view.View;

final class DateTimePickerOkClickListener implements View.OnClickListener {

    final DateTimePicker picker;

    DateTimePickerOkClickListener(DateTimePicker picker) {
        this.picker = picker;
    }

    @Override
    public void onClick(View v) {
        picker.presenter.save();
        picker.dismiss();
    }

}
