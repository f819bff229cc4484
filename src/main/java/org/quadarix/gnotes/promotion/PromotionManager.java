package org.quadarix.gnotes.promotion;

import org.quadarix.gnotes.GNotesApplication;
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
        return shouldShowPromotion();
    }

    public static boolean shouldShowInterstitial() {
        return PromotionWebCache.hasCachedPromotion();
    }
}
