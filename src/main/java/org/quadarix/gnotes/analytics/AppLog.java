/*
 * Static logging front end over android.util.Log, used by the analytics, payment, sync and upgrade
 * code. One mutable flag, debugEnabled, gates info, log, both debug overloads and the tagged
 * log*Error helpers. The error and warn overloads, logPaymentErrorAlways and logPaymentException
 * always write. Callers can read the flag to avoid building messages that would never be printed.
 */
package org.quadarix.gnotes.analytics;

import android.util.Log;

public abstract class AppLog {
    /**
     * Public and non-final so any code can switch verbose output at runtime. It starts false, so
     * every gated call prints nothing until something sets it.
     */
    public static boolean debugEnabled = false;

    public static void info(String tag, String message) {
        if (debugEnabled) {
            Log.i(tag, message);
        }
    }

    /**
     * Despite its name, this writes at warning level, and only when debugEnabled is set.
     */
    public static void log(String tag, String message) {
        if (debugEnabled) {
            Log.w(tag, message);
        }
    }

    public static void debug(String tag, String message) {
        if (debugEnabled) {
            Log.d(tag, message);
        }
    }

    public static void debug(String tag, String message, Throwable e) {
        if (debugEnabled) {
            Log.d(tag, message, e);
        }
    }

    public static void error(String tag, String message) {
        Log.e(tag, message);
    }

    public static void error(String tag, String message, Throwable e) {
        Log.e(tag, message, e);
    }

    public static void warn(String tag, String message, Exception e) {
        Log.w(tag, message, e);
    }

    public static void warn(String tag, String message) {
        Log.w(tag, message);
    }

    /**
     * The tagged helpers below log at error level but stay silent unless debugEnabled is true.
     * Only logPaymentErrorAlways and logPaymentException ignore the flag.
     */
    public static void logSyncError(String message) {
        if (debugEnabled) {
            Log.e("GNotes.Sync", message);
        }
    }

    public static void logAnalyticsError(String message) {
        if (debugEnabled) {
            Log.e("GNotes.Analytics", message);
        }
    }

    public static void logError(String message) {
        if (debugEnabled) {
            Log.e("", message);
        }
    }

    public static void logPaymentError(String message) {
        if (debugEnabled) {
            Log.e("GNotes.Payment", message);
        }
    }

    public static void logPaymentErrorAlways(String message) {
        Log.e("GNotes.Payment", message);
    }

    /**
     * The exception's message becomes the log text, and the throwable is passed too so its stack
     * trace is printed.
     */
    public static void logPaymentException(Exception e) {
        Log.e("GNotes.Payment", e.getMessage(), e);
    }

    public static void logEmailSyncError(String message) {
        if (debugEnabled) {
            Log.e("GNotes.EmailSync", message);
        }
    }
}
