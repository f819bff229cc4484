package org.quadarix.gnotes.analytics;

import android.app.Activity;
import android.text.TextUtils;

import com.google.android.gms.analytics.j;
import com.google.android.gms.analytics.k;
import com.google.android.gms.analytics.o;

import org.quadarix.gnotes.GNotesApplication;

public class GoogleAnalyticsHelper {
    private static GoogleAnalyticsHelper instance;
    private static final String TAG = GoogleAnalyticsHelper.class.getSimpleName();

    private com.google.android.gms.analytics.f tracker;
    private o defaultTracker;

    private static GoogleAnalyticsHelper getInstance() {
        if (instance == null) {
            instance = new GoogleAnalyticsHelper();
        }
        return instance;
    }

    private GoogleAnalyticsHelper() {
        tracker = com.google.android.gms.analytics.f.a(GNotesApplication.getInstance());
        tracker.i();
        defaultTracker = tracker.g();
    }

    public static void sendEvent(String category, String action, String label) {
        try {
            if (AppLog.debugEnabled) {
                AppLog.logAnalyticsError("Category: " + category
                        + ", Action: " + action
                        + ", label: " + label);
            }
            o defaultTracker = getInstance().defaultTracker;
            j event = new j();

            if (TextUtils.isEmpty(label)) {
                label = "unknown";
            }

            event.a("", category);
            event.a("", action);
            event.a("", label);

            defaultTracker.a(event.a());
        } catch (Exception e) {
            AppLog.error(TAG, e.getMessage(), e);
        }
    }

    public static void reportActivityStart(Activity activity) {
        try {
            getInstance().tracker.a(activity);
        } catch (Exception e) {
            AppLog.error(TAG, e.getMessage(), e);
        }
    }

    public static void reportActivityStop() {
        try {
            getInstance().tracker.e();
        } catch (Exception e) {
            AppLog.error(TAG, e.getMessage(), e);
        }
    }

    public static void sendScreenView(String screenName) {
        try {
            getInstance().defaultTracker.a(new k().a(screenName).a());
        } catch (Exception e) {
            AppLog.error(TAG, e.getMessage(), e);
        }
    }
}
