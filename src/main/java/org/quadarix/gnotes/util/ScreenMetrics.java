/*
 * Caches screen height and width in pixels in static fields, loaded from the context's display
 * metrics by the first getter that finds a negative value; later calls return the cached values
 * whatever context is passed.
 */
package org.quadarix.gnotes.util;

import android.content.Context;

public final class ScreenMetrics {
    private static int height = -1;
    public static int getHeight(Context context) {
        if (height < 0) {
            loadDisplayMetrics(context);
        }

        return height;
    }

    private static int width = -1;
    public static int getWidth(Context context) {
        if (width < 0) {
            loadDisplayMetrics(context);
        }

        return width;
    }
    private static Float density = null;

    private static void loadDisplayMetrics(Context context) {
        height = context.getResources().getDisplayMetrics().heightPixels;
        width = context.getResources().getDisplayMetrics().widthPixels;

        // Non-positive metrics fall back to 800 by 480; density is the shorter side in dp over
        // 320, e.g. 360 dp gives 1.125.
        height = (height > 0) ? height : 800;
        width = (width > 0) ? width : 480;

        float screen = (width < height) ? width : height;
        float dp = DisplayUtils.pxToDp(context, screen);
        density = dp / 320.0f;
    }
}
