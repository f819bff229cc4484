/*
 * Receives the local file made from a picked gallery image and, if it exists, starts cropping it
 * into the manager's fixed cropped-avatar URI.
 */
package org.quadarix.gnotes.account.avatar;

import android.net.Uri;

import java.io.File;

import org.quadarix.gnotes.CropImageHelper;
import org.quadarix.gnotes.util.FileCallback2;

final class AvatarFileListener implements FileCallback2 {
    final AvatarManager manager;

    AvatarFileListener(AvatarManager manager) {
        this.manager = manager;
    }

    @Override
    public final void accept(File file) {
        // A null or missing file ends the flow quietly, with no crop started.
        if (file != null && file.exists()) {
            new CropImageHelper(
                    manager.activity).startCrop(Uri.fromFile(file), manager.getCroppedUri());
        }
    }
}
