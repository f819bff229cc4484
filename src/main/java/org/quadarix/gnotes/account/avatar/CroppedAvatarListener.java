/*
 * Callback for the cropped avatar image: decodes the file into a Bitmap and starts an
 * AvatarUploadTask for the manager. A null, missing or undecodable file starts no task, and
 * nothing is reported.
 */
package org.quadarix.gnotes.account.avatar;

import android.graphics.Bitmap;

import java.io.File;

import org.quadarix.gnotes.util.FileCallback2;
import org.quadarix.gnotes.util.ImageUtils;

/**
 * Receives the cropped avatar file and uploads it; a missing or unreadable file ends the flow.
 */
final class CroppedAvatarListener implements FileCallback2 {
    final AvatarManager manager;

    CroppedAvatarListener(AvatarManager manager) {
        this.manager = manager;
    }

    @Override
    public final void accept(File file) {
        if (file != null && file.exists()) {
            Bitmap bitmap = ImageUtils.decodeBitmapSafe(file.getAbsolutePath());
            if (bitmap != null) {
                // The upload gets the decoded bitmap, not the file path.
                new AvatarUploadTask(manager, bitmap).execute();
            }
        }
    }
}
