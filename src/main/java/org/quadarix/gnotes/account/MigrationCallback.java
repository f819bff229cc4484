/*
 * Transfer progress handler for migration. onStarted shows a wait dialog, built once and stored on
 * the helper so dismissWaitDialog and dispose can close it. onFinished closes that dialog and
 * opens the main screen.
 */
package org.quadarix.gnotes.account;

import android.app.Activity;

import org.quadarix.gnotes.R;
import org.quadarix.gnotes.dialog.ProgressDialogBuilder;
import org.quadarix.gnotes.helper.TransferListener;
import org.quadarix.gnotes.util.ActivityUtils;

final class MigrationCallback implements TransferListener {
    final MigrationDialogHelper helper;
    final Activity activity;

    MigrationCallback(MigrationDialogHelper helper, Activity activity) {
        this.helper = helper;
        this.activity = activity;
    }

    @Override
    public final void onStarted() {
        if (helper.waitDialog == null) {
            helper.waitDialog = new ProgressDialogBuilder(this.activity).setMessage(this.activity.getString(R.string.please_wait)).getDialog();
            // Touches outside the dialog do not close it while the transfer runs.
            helper.waitDialog.setCanceledOnTouchOutside(false);
        }
        helper.waitDialog.show();
    }

    @Override
    public final void onFinished() {
        helper.dismissWaitDialog();
        ActivityUtils.openMainActivity(this.activity);
    }
}
