/*
 * Wraps the Flurry agent so analytics failures never reach the caller: every method catches
 * Exception and logs it through AppLog.error. Sessions can be opened and closed explicitly. Each
 * event method opens its own session, logs one event and closes it again, so it works without a
 * surrounding startFlurry.
 */
package org.quadarix.gnotes.analytics;

import android.content.Context;

import com.flurry.android.FlurryAgent;

import java.util.Map;

public class FlurryWrapper {
    private static final String TAG = FlurryWrapper.class.getSimpleName();

    public static void startFlurry(Context context) {
        try {
            FlurryAgent.onStartSession(context, "");
        } catch (Exception e) {
            AppLog.error(TAG, e.getMessage(), e);
        }
    }

    public static void stopFlurry(Context context) {
        try {
            FlurryAgent.onEndSession(context);
        } catch (Exception e) {
            AppLog.error(TAG, e.getMessage(), e);
        }
    }

    public static void logEvent(Context context, String eventName, Map<String, String> params) {
        try {
            FlurryAgent.onStartSession(context, "");
            FlurryAgent.logEvent(eventName, params);
            FlurryAgent.onEndSession(context);
        } catch (Exception e) {
            AppLog.error(TAG, e.getMessage(), e);
        }
    }

    public static void logEventWithLabel(Context context, String category, String action) {
        // The event name is the category followed directly by the action with no separator. For
        // example, category "open" and action "menu" give "openmenu".
        String event = "" + category + "" + action;
        try {
            FlurryAgent.onStartSession(context, "");
            FlurryAgent.logEvent(event);
            FlurryAgent.onEndSession(context);
        } catch (Exception e) {
            AppLog.error(TAG, e.getMessage(), e);
        }
    }
}
