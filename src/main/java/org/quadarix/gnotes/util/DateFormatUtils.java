/*
 * Formats a timestamp as a short display date: month and day only when it falls in the current
 * year, otherwise with the year as well. Simplified Chinese uses year, month and day characters;
 * other locales use slashes.
 */
package org.quadarix.gnotes.util;

import android.text.format.DateFormat;

import java.text.SimpleDateFormat;
import java.util.Date;

public final class DateFormatUtils {

    public static String formatDate(long date) {
        SimpleDateFormat dfYear = new SimpleDateFormat("yyyy");// eg: 2012
        String strDate = null;
        Date d1 = new Date(date);
        Date d2 = new Date(System.currentTimeMillis());
        // Years are compared as formatted text in the default time zone.
        if (dfYear.format(d1).equals(dfYear.format(d2))) {
            strDate = (SystemUtils.isSimplifiedChinese()) ? DateFormat.format(
                    "MM月dd日", date).toString() : DateFormat.format("MM/dd",
                    date).toString();

        } else {
            strDate = (SystemUtils.isSimplifiedChinese()) ? DateFormat.format(
                    "yyyy年MM月dd日", date).toString() : DateFormat.format(
                    "yyyy/MM/dd", date).toString();
        }

        return strDate;
    }
}
