/*
 * Closes RetrieveAuthDialogActivity when its dialog is dismissed, returning the activity's stored
 * resultCode to the caller.
 */
package org.quadarix.gnotes;

import android.content.DialogInterface;

class RetrieveAuthDismissHandler implements DialogInterface.OnDismissListener {
    final RetrieveAuthDialogActivity activity;

    RetrieveAuthDismissHandler(RetrieveAuthDialogActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // setResult has to come before finish for the caller to receive this code.
        activity.setResult(activity.resultCode);
        activity.finish();
    }
}
