/*
 * Shows a please-wait progress dialog in onPreExecute, runs the BackgroundTask in doInBackground,
 * and closes the dialog from either onResult or onError.
 */
package org.quadarix.gnotes.dialog;

import android.app.Activity;
import android.app.Dialog;

import org.quadarix.gnotes.R;
import org.quadarix.gnotes.task.BaseAsyncTask;

final class WaitDialogTask extends BaseAsyncTask {

    final WaitDialogHelper helper;
    final Activity activity;
    final BackgroundTask task;
    private Dialog dialog;

    WaitDialogTask(WaitDialogHelper helper, Activity activity, BackgroundTask task) {
        this.helper = helper;
        this.activity = activity;
        this.task = task;
    }

    @Override
    protected void onResult(Object result) {
        // Both result paths check isShowing first, so a dialog that is already closed is not
        // dismissed a second time.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    @Override
    protected Object doInBackground() {
        task.execute();
        // No value is produced; onResult ignores its argument.
        return null;
    }

    @Override
    protected void onPreExecute() {
        ProgressDialogBuilder builder = new ProgressDialogBuilder(activity);
        builder.setMessageResId(R.string.please_wait);
        dialog = builder.getDialog();
        if (!dialog.isShowing()) {
            dialog.show();
        }
    }

    @Override
    protected void onError(Throwable e) {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

}
