/*
 * Links an upload's progress dialog to its task: cancelling the dialog calls cancel on that
 * AvatarUploadTask.
 */
package org.quadarix.gnotes.account.avatar;

import android.content.DialogInterface;

final class UploadCancelListener implements DialogInterface.OnCancelListener {
    final AvatarUploadTask task;

    UploadCancelListener(AvatarUploadTask task) {
        this.task = task;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        task.cancel();
    }
}
