/*
 * Lazy singleton without locking. The instance checks only ask whether the partner app is
 * installed at call time and store nothing. The cache check and the store launch are static.
 */
package org.quadarix.gnotes.promotion;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import org.quadarix.gnotes.GNotesApplication;
import org.quadarix.gnotes.R;
import org.quadarix.gnotes.util.CommonUtils;
import org.quadarix.gnotes.util.SystemUtils;

/**
 * The promotion of the partner to-do app: offered (toolbar menu, settings) while that app is not
 * installed; the dot on the settings entry marks a recommended-apps page that is ready to show.
 */
public final class PromotionManager {

    private static PromotionManager instance;

    public static PromotionManager getInstance() {
        if (instance == null) {
            instance = new PromotionManager();
        }
        return instance;
    }

    private PromotionManager() {
    }

    public boolean shouldShowPromotion() {
        return !SystemUtils.isTickTickInstalled(GNotesApplication.getInstance());
    }

    public boolean isPromotionShown() {
        // Returns the same answer as shouldShowPromotion; no record of a promotion having been
        // shown is kept.
        return shouldShowPromotion();
    }

    public static boolean shouldShowInterstitial() {
        // True only when both the preference flag and the cached file exist.
        return PromotionWebCache.hasCachedPromotion();
    }

    /**
     * Opens the partner app's page in the app store, the Chinese edition's for simplified Chinese,
     * as the list's promotion menu does; without a store a toast says so.
     */
    public static void openStorePage(Activity activity) {
        // For simplified Chinese the package is cn.ticktick.task; otherwise it is
        // com.ticktick.task.
        Uri uri = Uri.parse("market://details?id=" + (SystemUtils.isSimplifiedChinese()
                ? "cn.ticktick.task" : "com.ticktick.task"));
        CommonUtils.startActivitySafely(activity, new Intent(Intent.ACTION_VIEW, uri),
                R.string.android_market_not_find);
    }
}
