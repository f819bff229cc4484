/*
 * Cancels the running update check when its progress dialog is cancelled. Because of this, the
 * task's post-execute step sees isCancelled() and shows no result dialog.
 */
package org.quadarix.gnotes;

import android.content.DialogInterface;

final class CheckUpdateCancelListener implements DialogInterface.OnCancelListener{
    final CheckUpdateTask task;

    CheckUpdateCancelListener(CheckUpdateTask task) {
        this.task = task;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        this.task.cancel(true);
    }
}
