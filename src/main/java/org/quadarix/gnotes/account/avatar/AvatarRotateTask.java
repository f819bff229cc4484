/*
 * Rotates the camera shot in tempAvatarFile on a background task according to its EXIF
 * orientation, then starts the crop from that same file. onPreExecute shows a wait dialog,
 * doInBackground decodes, rotates and overwrites the file as PNG, and onResult dismisses the
 * dialog and crops only when rotation reported true. The orientation is fixed at construction by
 * AvatarManager's camera branch.
 */
package org.quadarix.gnotes.account.avatar;

import android.graphics.Bitmap;
import android.media.ExifInterface;
import android.net.Uri;

import java.io.FileOutputStream;

import org.quadarix.gnotes.CropImageHelper;
import org.quadarix.gnotes.R;
import org.quadarix.gnotes.dialog.ProgressDialogBuilder;
import org.quadarix.gnotes.analytics.AppLog;
import org.quadarix.gnotes.task.BackgroundTask;
import org.quadarix.gnotes.util.ImageUtils;
import org.quadarix.widget.GNotesDialog;

final class AvatarRotateTask extends BackgroundTask {
    final AvatarManager manager;
    private GNotesDialog progressDialog;
    /**
     * An ExifInterface orientation constant; only the three rotation values change the file.
     */
    private int orientation;

    public AvatarRotateTask(AvatarManager manager, int orientation) {
        this.manager = manager;
        this.orientation = orientation;
    }

    @Override
    protected final void onResult(Object obj) {
        Boolean result = (Boolean) obj;
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        // False means decoding, rotating or writing failed; the crop is skipped and the temp file
        // is left in place.
        if (result) {
            new CropImageHelper(
                    manager.activity).startCrop(
                    Uri.fromFile(AvatarManager.tempAvatarFile), manager.getCroppedUri());
        }
    }

    @Override
    protected final Object doInBackground() {
        return rotateTempAvatar();
    }

    @Override
    protected final void onPreExecute() {
        ProgressDialogBuilder dialogBuilder = new ProgressDialogBuilder(
                manager.activity).
                setMessage(manager.activity.
                        getString(R.string.please_wait));
        progressDialog = dialogBuilder.getDialog();
        progressDialog.show();
    }

    private Boolean rotateTempAvatar() {
        try {
            Bitmap src = ImageUtils.decodeBitmapSafe(AvatarManager.tempAvatarFile.getAbsolutePath());
            Bitmap dest = null;
            // Each rotation constant maps to its angle, for example ORIENTATION_ROTATE_270 to 270
            // degrees; mirrored or transposed values fall to default.
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    dest = ImageUtils.rotateBitmap(src, 90.0F);
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    dest = ImageUtils.rotateBitmap(src, 180.0F);
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    dest = ImageUtils.rotateBitmap(src, 270.0F);
                    break;
                default:
                    // Other orientations return true without touching the file, so onResult crops
                    // the image as it is.
                    return true;
            }
            FileOutputStream os = new FileOutputStream(AvatarManager.tempAvatarFile.getAbsolutePath());
            // PNG is lossless, so the quality value 100 is ignored by compress; the rotated image
            // replaces the original file contents.
            dest.compress(Bitmap.CompressFormat.PNG, 100, os);
            dest.recycle();
            return true;
        } catch (OutOfMemoryError | Exception e) {
            AppLog.error(AvatarManager.TAG, e.getMessage(), e);
        }
        return false;
    }
}
