/*
 * Starts the system camera or content picker from the given activity; that activity's
 * onActivityResult gets the answer and tells the two apart by request code.
 */
package org.quadarix.gnotes;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;

import org.quadarix.gnotes.constants.FileConstants;

/**
 * Starts the camera or the gallery for a photo. The camera writes to the shared temporary photo
 * file and answers under request code 1004; the gallery answers with the picked Uri under 1005.
 */
final class AttachmentPicker {
    private final Activity activity;

    AttachmentPicker(Activity activity) {
        this.activity = activity;
    }

    final void launchCamera() {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // With EXTRA_OUTPUT set, the camera writes the full image to that file, so the result
        // handler reads the file rather than the returned intent.
        intent.putExtra(MediaStore.EXTRA_OUTPUT,
                Uri.fromFile(FileConstants.AppFiles.getTmpPhotoFile()));
        activity.startActivityForResult(intent, 1004);
    }

    final void launchGallery() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        activity.startActivityForResult(intent, 1005);
    }
}
