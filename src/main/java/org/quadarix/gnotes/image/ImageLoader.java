package org.quadarix.gnotes.image;

import android.widget.ImageView;

import com.i.a.b.a.e;
import com.i.a.b.d_2;
import com.i.a.b.e_2;
import com.i.a.b.f_2;

/**
 * Static entry points that display images using one shared options object built once at class
 * load.
 */
public final class ImageLoader {

    private static d_2 defaultOptions = new e_2().a()
            .b().c().a(e.EXACTLY).d();

    public static void displayFile(final String fileName,
            final ImageView imageView) {
        displayFile(fileName, imageView, null);
    }

    public static void displayFile(final String fileName,
            final ImageView imageView, final com.i.a.b.f.a_2 imageListener) {
        f_2.a().a("file://" + fileName,
                imageView, defaultOptions, imageListener);
    }

    public static void displayUrl(final String uri, final ImageView imageView) {
        f_2.a().a(uri, imageView, defaultOptions);
    }
}
