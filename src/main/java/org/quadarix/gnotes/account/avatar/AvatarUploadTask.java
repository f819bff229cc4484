/*
 * Uploads a bitmap as the account avatar on a background task behind a cancelable progress dialog.
 * The bitmap is first written into the shared tempAvatarFile and that file is uploaded; after a
 * successful upload the server's avatar URL is fetched and, in onResult, stored for the current
 * account. onResult hands the original bitmap to the manager's callback, dismisses the dialog and
 * deletes the temp file whether or not the upload worked.
 */
package org.quadarix.gnotes.account.avatar;

import android.graphics.Bitmap;
import android.text.TextUtils;

import org.quadarix.gnotes.R;
import org.quadarix.gnotes.dialog.ProgressDialogBuilder;
import org.quadarix.gnotes.sync.client.UserProSyncDispatcher;
import org.quadarix.gnotes.analytics.AppLog;
import org.quadarix.gnotes.task.BackgroundTask;
import org.quadarix.gnotes.util.ImageUtils;
import org.quadarix.widget.GNotesDialog;

final class AvatarUploadTask extends BackgroundTask {
    final AvatarManager manager;
    private Bitmap bitmap;
    private GNotesDialog progressDialog;

    public AvatarUploadTask(AvatarManager manager, Bitmap bitmap) {
        this.manager = manager;
        this.bitmap = bitmap;
    }

    @Override
    protected final void onResult(Object obj) {
        String url = (String) obj;
        if (!TextUtils.isEmpty(url)) {
            manager.userAvatarStore.updateUserCode(manager.app.getAccountId(), url);
        }
        // Reached even when url is empty, so the callback gets the local bitmap after a failed
        // upload as well.
        manager.callback.onAvatarReady(bitmap);
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        AvatarManager.deleteTempAvatar();
    }

    @Override
    protected final Object doInBackground() {
        return uploadAvatar();
    }

    @Override
    protected final void onPreExecute() {
        ProgressDialogBuilder dialogBuilder = new ProgressDialogBuilder(
                manager.activity).
                setMessage(manager.activity.
                        getString(R.string.uploading_avatar));
        progressDialog = dialogBuilder.getDialog();
        // Cancelling the dialog cancels this task through UploadCancelListener.
        progressDialog.setOnCancelListener(new UploadCancelListener(this));
        progressDialog.show();
    }

    private String uploadAvatar() {
        // A null bitmap returns null at once, so onResult stores nothing.
        if (bitmap == null)
            return null;
        String requestUrl = null;
        // Without mounted storage the temp file cannot be written, and the result stays null.
        if (AvatarManager.isExternalStorageMounted()) {
            try {
                ImageUtils.writeBitmap(bitmap, AvatarManager.tempAvatarFile);
                boolean result = UserProSyncDispatcher
                        .uploadAvatar(AvatarManager.tempAvatarFile);
                if (result) {
                    // The URL is requested only after a true upload result; a false result or any
                    // exception leaves requestUrl null.
                    requestUrl = UserProSyncDispatcher.getAvatar();
                }
            } catch (Exception e) {
                AppLog.error(AvatarManager.TAG, e.getMessage(), e);
            }
        }
        return requestUrl;
    }
}
