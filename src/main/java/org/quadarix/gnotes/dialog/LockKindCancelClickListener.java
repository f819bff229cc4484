/*
 * Cancel button of LockKindDialog: calls the listener's onCancel when one is set, then dismisses
 * the picker.
 */
package org.quadarix.gnotes.dialog;

import android.view.View;

final class LockKindCancelClickListener implements View.OnClickListener {

    final LockKindDialog picker;

    LockKindCancelClickListener(LockKindDialog picker) {
        this.picker = picker;
    }

    @Override
    public void onClick(View v) {
        if (picker.listener != null) {
            picker.listener.onCancel();
        }
        picker.dismiss();
    }

}
