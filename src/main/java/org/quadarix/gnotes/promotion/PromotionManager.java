package org.quadarix.gnotes.promotion;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import org.json.JSONObject;
import org.quadarix.gnotes.GNotesApplication;

/**
 * The recommended-apps page named by the remote config's "promotion" object: whether the store
 * entry shows, and whether it carries the dot for a page version not yet opened.
 */
public final class PromotionManager {
    private static PromotionManager instance;

    public static PromotionManager getInstance() {
        if (instance == null) {
            instance = new PromotionManager();
        }
        return instance;
    }

    public boolean isPromotionShown() {
        return !TextUtils.isEmpty(getUrl());
    }

    public static boolean shouldShowInterstitial() {
        JSONObject promotion = GNotesApplication.getInstance().getConfigSource().getPromotion();
        return promotion != null && promotion.optInt("version") > preferences().getInt("promotion_seen_version", 0);
    }

    static void markSeen() {
        JSONObject promotion = GNotesApplication.getInstance().getConfigSource().getPromotion();
        if (promotion != null) {
            preferences().edit().putInt("promotion_seen_version", promotion.optInt("version")).apply();
        }
    }

    static String getUrl() {
        JSONObject promotion = GNotesApplication.getInstance().getConfigSource().getPromotion();
        return promotion == null ? null : promotion.optString("url", null);
    }

    private static SharedPreferences preferences() {
        return PreferenceManager.getDefaultSharedPreferences(GNotesApplication.getInstance());
    }
}
