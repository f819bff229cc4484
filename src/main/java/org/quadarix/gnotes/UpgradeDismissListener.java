/*
 * Finishes UpgradeNeedDialogActivity as soon as its dialog is dismissed, however the dismissal
 * happens.
 */
package org.quadarix.gnotes;

import android.content.DialogInterface;

class UpgradeDismissListener implements DialogInterface.OnDismissListener {

    final UpgradeNeedDialogActivity activity;

    UpgradeDismissListener(UpgradeNeedDialogActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        activity.finish();
    }
}
