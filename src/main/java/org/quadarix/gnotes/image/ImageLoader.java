/*
 * Static helpers that pass a local file path or a URI to the Universal Image Loader singleton for
 * display in an ImageView, all with one shared set of display options.
 */
package org.quadarix.gnotes.image;

import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

public final class ImageLoader {

    /**
     * Shared by every call: the view is reset before each load, results are cached in memory and
     * on disk, and images are decoded down to the target view's size.
     */
    private static DisplayImageOptions defaultOptions = new DisplayImageOptions.Builder()
            .resetViewBeforeLoading(true).cacheInMemory(true).cacheOnDisk(true)
            .imageScaleType(ImageScaleType.EXACTLY).build();

    public static void displayFile(final String fileName,
            final ImageView imageView) {
        displayFile(fileName, imageView, null);
    }

    public static void displayFile(final String fileName,
            final ImageView imageView, final ImageLoadingListener imageListener) {
        com.nostra13.universalimageloader.core.ImageLoader.getInstance().displayImage("file://" + fileName,
                imageView, defaultOptions, imageListener);
    }

    public static void displayUrl(final String uri, final ImageView imageView) {
        com.nostra13.universalimageloader.core.ImageLoader.getInstance().displayImage(uri, imageView, defaultOptions);
    }
}
