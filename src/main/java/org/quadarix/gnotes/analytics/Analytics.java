/*
 * Fans analytics calls out to several services. Starting a session starts Flurry and reports the
 * activity to Google Analytics. Each tracked event goes to Google Analytics, Flurry and the promo
 * wrapper.
 */
package org.quadarix.gnotes.analytics;

import android.app.Activity;
import android.content.Context;

public final class Analytics {
    public static void startSession(Activity activity) {
        FlurryWrapper.startFlurry(activity);
        GoogleAnalyticsHelper.reportActivityStart(activity);
    }

    public static void trackEvent(Context ctx, String action, String label) {
        // Every tracked event uses the fixed Google Analytics category promo_v3, the same id
        // PromoWrapper sends to its service.
        GoogleAnalyticsHelper.sendEvent("promo_v3", action, label);
        FlurryWrapper.logEventWithLabel(ctx, action, label);
        PromoWrapper.logPromoEvent(ctx, action, label);
    }
}
