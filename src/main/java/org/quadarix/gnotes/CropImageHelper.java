/*
 * Builds a crop request for an image Uri and starts it for a result through ActivityUtils.
 */
package org.quadarix.gnotes;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import org.quadarix.gnotes.util.ActivityUtils;

/**
 * Hands an image to the system's crop screen, which writes a square crop to the given output and
 * answers the activity under request code 10002.
 */
public final class CropImageHelper {
    private final Activity activity;

    public CropImageHelper(Activity activity) {
        this.activity = activity;
    }

    public final void startCrop(Uri source, Uri output) {
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(source, "image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        // The output is 200 by 200 pixels, matching the 1:1 aspect set above.
        intent.putExtra("outputX", 200);
        intent.putExtra("outputY", 200);
        intent.putExtra("scale", true);
        // With return-data false the cropped image is not sent back in the result; it is written
        // to the output Uri as PNG, so the caller reads it from there.
        intent.putExtra("return-data", false);
        intent.putExtra(android.provider.MediaStore.EXTRA_OUTPUT, output);
        intent.putExtra("outputFormat", "PNG");
        ActivityUtils.startActivityForResultSafely(activity, intent, 10002);
    }
}
