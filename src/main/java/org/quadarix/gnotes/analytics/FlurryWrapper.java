package org.quadarix.gnotes.analytics;

import android.content.Context;

import java.util.Map;

public class FlurryWrapper {
    private static final String TAG = FlurryWrapper.class.getSimpleName();

    public static void startFlurry(Context context) {
        try {
            com.flurry.android.a_2.a(context, "");
        } catch (Exception e) {
            AppLog.error(TAG, e.getMessage(), e);
        }
    }

    public static void stopFlurry(Context context) {
        try {
            com.flurry.android.a_2.a(context);
        } catch (Exception e) {
            AppLog.error(TAG, e.getMessage(), e);
        }
    }

    public static void logEvent(Context context, String eventName, Map<String, String> params) {
        try {
            com.flurry.android.a_2.a(context, "");
            com.flurry.android.a_2.a(eventName, params);
            com.flurry.android.a_2.a(context);
        } catch (Exception e) {
            AppLog.error(TAG, e.getMessage(), e);
        }
    }

    public static void logEventWithLabel(Context context, String category, String action) {
        String event = "" + category + "" + action;
        try {
            com.flurry.android.a_2.a(context, "");
            com.flurry.android.a_2.a(event);
            com.flurry.android.a_2.a(context);
        } catch (Exception e) {
            AppLog.error(TAG, e.getMessage(), e);
        }
    }
}
