package org.quadarix.gnotes.analytics;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public class PromoWrapper {
    private static final String TAG = PromoWrapper.class.getSimpleName();

    public static void startPromo(Context context) {
        try {
            com.k.a.f.b(context);
        } catch (Exception ex) {
            AppLog.error(TAG, ex.getMessage(), ex);
        }
    }

    public static void stopPromo(Context context) {
        try {
            com.k.a.f.a(context);
        } catch (Exception ex) {
            AppLog.error(TAG, ex.getMessage(), ex);
        }
    }

    public static void logPromoEvent(Context ctx, String action, String label) {
        try {
            Map<String, String> eventMap = new HashMap<String, String>();
            eventMap.put(action, label);

            com.k.a.f.a(ctx, "promo_v3", eventMap);
        } catch (Exception ex) {
            AppLog.error(TAG, ex.getMessage(), ex);
        }
    }
}
