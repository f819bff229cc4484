/*
 * Forwards lifecycle and promo events to the Umeng MobclickAgent and catches and logs every
 * Exception. startPromo and stopPromo map to onResume and onPause. logPromoEvent sends one event
 * under the fixed id promo_v3.
 */
package org.quadarix.gnotes.analytics;

import android.content.Context;

import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;

public class PromoWrapper {
    private static final String TAG = PromoWrapper.class.getSimpleName();

    public static void startPromo(Context context) {
        try {
            MobclickAgent.onResume(context);
        } catch (Exception ex) {
            AppLog.error(TAG, ex.getMessage(), ex);
        }
    }

    public static void stopPromo(Context context) {
        try {
            MobclickAgent.onPause(context);
        } catch (Exception ex) {
            AppLog.error(TAG, ex.getMessage(), ex);
        }
    }

    public static void logPromoEvent(Context ctx, String action, String label) {
        try {
            Map<String, String> eventMap = new HashMap<String, String>();
            // The action becomes the map key and the label its value, so each call sends exactly
            // one attribute.
            eventMap.put(action, label);

            MobclickAgent.onEvent(ctx, "promo_v3", eventMap);
        } catch (Exception ex) {
            AppLog.error(TAG, ex.getMessage(), ex);
        }
    }
}
