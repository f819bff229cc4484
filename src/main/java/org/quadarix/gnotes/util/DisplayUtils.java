/*
 * Small conversion helpers: dp to pixels and back by screen density, four bytes to an int, and
 * string parsing that yields 0 instead of throwing.
 */
package org.quadarix.gnotes.util;

import android.content.Context;

import org.quadarix.gnotes.analytics.AppLog;

public class DisplayUtils {
    private static final String TAG = DisplayUtils.class.getSimpleName();

    public static int dpToPx(Context context, float dp) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before truncation rounds to nearest: 11 dp at density 1.5 is 16.5, plus 0.5
        // gives 17.
        return (int) (dp * scale + 0.5f);
    }

    public static int pxToDp(Context context, float px) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (px / scale + 0.5f);
    }

    /**
     * Reads the first four bytes big-endian, masking each to 0–255 so negative bytes don't
     * sign-extend: {0,0,1,2} gives 258. Needs at least four bytes.
     */
    public static int bytesToInt(byte[] src) {
        int mask = 0xff;
        int temp = 0;
        int res = 0;
        for (int i = 0; i < 4; i++) {
            res <<= 8;
            temp = src[i] & mask;
            res |= temp;
        }

        return res;
    }

    public static byte[] getFrameHeader() {
        int headerLength = 10;
        return new byte[]{0, 0, 0, (byte) headerLength};
    }

    public static int parseIntSafely(String value) {
        int result = 0;
        try {
            result = Integer.valueOf(value);
        } catch (NumberFormatException ignored) {
        }

        return result;
    }

    public static long parseLongOrZero(String value) {
        long result = 0;
        try {
            result = Long.parseLong(value);
        } catch (NumberFormatException e) {
            AppLog.error(TAG, e.getMessage(), e);
        }
        return result;
    }
}
