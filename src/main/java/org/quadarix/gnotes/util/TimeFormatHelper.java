/*
 * Returns "HH:mm" when the device uses 24-hour time, otherwise the 12-hour pattern "hh:mm aa".
 */
package org.quadarix.gnotes.util;

import android.text.format.DateFormat;

import org.quadarix.gnotes.GNotesApplication;

public final class TimeFormatHelper {

    public static String getTimeFormatPattern(){
        boolean is24Hour = DateFormat.is24HourFormat(GNotesApplication.getInstance());
        return is24Hour ? "HH:mm" : "hh:mm aa";
    }
}
