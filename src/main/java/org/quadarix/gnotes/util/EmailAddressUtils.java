package org.quadarix.gnotes.util;

import android.text.TextUtils;

import java.util.UUID;

import org.quadarix.gnotes.analytics.AppLog;

/**
 * Helper class to convert GUID to internal email address.
 */
public class EmailAddressUtils {

    private static final String TAG = EmailAddressUtils.class
            .getSimpleName();

    public static String newId() {
        return IdGenerator.generate().toString();
    }

    /**
     * Only the length is checked, not which characters the id holds.
     */
    public static boolean isNotObjectId(String id) {
        return TextUtils.isEmpty(id) || id.length() != 24;
    }

    public static boolean isNotUuid(String id) {
        return TextUtils.isEmpty(id) || id.length() != 32;
    }

    public static boolean isNotEmailAddress(String id) {
        return TextUtils.isEmpty(id) || !id.contains("@email.android.com");
    }

    /**
     * Skips the first character, taken to be '<', and cuts at the domain. When the domain is
     * absent, indexOf gives -1 and substring throws, so the input is logged and returned
     * unchanged; a null input likewise comes back as null.
     */
    public static String extractId(String source) {
        try {
            String result = source.substring(1, source.indexOf("@email.android.com")).replace("-", "");
            return result;
        } catch (Exception e) {
            AppLog.error(TAG, e.getMessage(), e);
        }
        return source;
    }

    /**
     * Keeps dashed 36-character ids and 24-character ids as they are, and puts dashes into a
     * 32-character id. Every other id, including an empty or null one, is replaced by a newly
     * generated id; for example, a 10-character id is discarded.
     */
    public static String toEmailAddress(String id) {
        if (!TextUtils.isEmpty(id)) {
            if (id.contains("-") && id.length() == 36) {
                // already a formatted UUID
            } else if (id.length() == 32) {
                id = formatUuid(id);
            } else if (id.length() != 24) {
                id = IdGenerator.generate().toString();
            }
        } else {
            id = IdGenerator.generate().toString();
        }
        return "<" + id + "@email.android.com>";

    }

    /**
     * Inserts dashes in the 8-4-4-4-12 layout. Its only caller passes exactly 32 characters, so
     * the random-UUID fallback for shorter input is not reached from there.
     */
    private static String formatUuid(String source) {
        String result = null;
        try {
            StringBuffer sb = new StringBuffer();
            sb.append(source.substring(0, 8)).append("-");
            sb.append(source.substring(8, 12)).append("-");
            sb.append(source.substring(12, 16)).append("-");
            sb.append(source.substring(16, 20)).append("-");
            sb.append(source.substring(20, 32));
            result = sb.toString();
        } catch (IndexOutOfBoundsException e) {
            AppLog.error(TAG, e.getMessage(), e);
            result = UUID.randomUUID().toString();
        }
        return result;
    }
}
