/*
 * Sends Google Analytics hits through one lazily created helper that holds the GoogleAnalytics
 * instance and a single tracker built from it. Event, screen-view and activity start/stop calls
 * all go through getInstance. Each of them catches and logs any Exception, so reporting never
 * breaks the caller.
 */
package org.quadarix.gnotes.analytics;

import android.app.Activity;
import android.text.TextUtils;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import org.quadarix.gnotes.GNotesApplication;

public class GoogleAnalyticsHelper {
    private static GoogleAnalyticsHelper instance;
    private static final String TAG = GoogleAnalyticsHelper.class.getSimpleName();

    private GoogleAnalytics tracker;
    private Tracker defaultTracker;

    /**
     * The first call from any public method creates the helper, so the cost of building it falls
     * on the first reported hit.
     */
    private static GoogleAnalyticsHelper getInstance() {
        if (instance == null) {
            instance = new GoogleAnalyticsHelper();
        }
        return instance;
    }

    private GoogleAnalyticsHelper() {
        tracker = GoogleAnalytics.getInstance(GNotesApplication.getInstance());
        // Hits are batched locally and dispatched every 1800 seconds, that is every 30 minutes,
        // instead of being sent one by one.
        tracker.setLocalDispatchPeriod(1800);
        defaultTracker = tracker.newTracker("YOUR_GA_TRACKING_ID");
    }

    public static void sendEvent(String category, String action, String label) {
        try {
            // logAnalyticsError checks the flag again. This outer check only avoids building the
            // concatenated string when debugging is off.
            if (AppLog.debugEnabled) {
                AppLog.logAnalyticsError("Category: " + category
                        + ", Action: " + action
                        + ", label: " + label);
            }
            // Getting the helper inside the try means a failure while creating it is logged like
            // any send failure.
            Tracker defaultTracker = getInstance().defaultTracker;
            HitBuilders.EventBuilder event = new HitBuilders.EventBuilder();

            // A null or empty label is replaced with "unknown", so every event carries a label.
            if (TextUtils.isEmpty(label)) {
                label = "unknown";
            }

            event.setCategory(category);
            event.setAction(action);
            event.setLabel(label);

            defaultTracker.send(event.build());
        } catch (Exception e) {
            AppLog.error(TAG, e.getMessage(), e);
        }
    }

    public static void reportActivityStart(Activity activity) {
        try {
            getInstance().tracker.reportActivityStart(activity);
        } catch (Exception e) {
            AppLog.error(TAG, e.getMessage(), e);
        }
    }

    public static void reportActivityStop() {
        try {
            getInstance().tracker.reportActivityStop(null);
        } catch (Exception e) {
            AppLog.error(TAG, e.getMessage(), e);
        }
    }

    public static void sendScreenView(String screenName) {
        try {
            getInstance().defaultTracker.send(
                    new HitBuilders.ScreenViewBuilder().setScreenName(screenName).build());
        } catch (Exception e) {
            AppLog.error(TAG, e.getMessage(), e);
        }
    }
}
