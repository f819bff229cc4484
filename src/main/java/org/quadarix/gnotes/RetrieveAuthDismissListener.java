/*
 * Closes RetrieveAuthDialogActivity on dialog dismissal and hands back the activity's current
 * resultCode as its result.
 */
package org.quadarix.gnotes;

import android.content.DialogInterface;

class RetrieveAuthDismissListener implements DialogInterface.OnDismissListener {

    final RetrieveAuthDialogActivity activity;

    RetrieveAuthDismissListener(RetrieveAuthDialogActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        activity.setResult(activity.resultCode);
        activity.finish();
    }
}
