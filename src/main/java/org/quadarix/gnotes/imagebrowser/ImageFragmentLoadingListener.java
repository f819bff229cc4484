/*
 * Connects an image loader's callbacks to an ImageFragment: only a successful load does anything,
 * and it hands the decoded bitmap to the fragment's zoomable view.
 */
package org.quadarix.gnotes.imagebrowser;

import android.graphics.Bitmap;
import android.view.View;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

final class ImageFragmentLoadingListener implements ImageLoadingListener {
    final ImageFragment imageFragment;

    ImageFragmentLoadingListener(ImageFragment fragment) {
        this.imageFragment = fragment;
    }

    @Override
    public final void onLoadingCancelled(String imageUri, View view) {
    }

    @Override
    public final void onLoadingComplete(String imageUri, View view,
            Bitmap loadedImage) {
        // The bitmap must be in place before fitImage runs, so that the fit scale is worked out
        // from this image rather than from the previous one.
        this.imageFragment.imageView.setBitmap(loadedImage);
        this.imageFragment.imageView.fitImage();
    }

    @Override
    public final void onLoadingFailed(String imageUri, View view,
            FailReason failReason) {
    }

    @Override
    public final void onLoadingStarted(String imageUri, View view) {
    }
}
