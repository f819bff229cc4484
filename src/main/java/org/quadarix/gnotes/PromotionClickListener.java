/*
 * Opens the promotion app store screen from preferences. Before that it logs whether the promotion
 * interstitial flag was set, as "enter_dot" or "enter_no_dot".
 */
package org.quadarix.gnotes;

import android.content.Intent;
import android.view.View;

import org.quadarix.gnotes.analytics.Analytics;
import org.quadarix.gnotes.promotion.PromotionAppStoreActivity;
import org.quadarix.gnotes.promotion.PromotionManager;

final class PromotionClickListener implements View.OnClickListener {
    final GNotesPreferences preferences;

    PromotionClickListener(GNotesPreferences preferences) {
        this.preferences = preferences;
    }

    @Override
    public void onClick(View content) {
        // The singleton is fetched before the static flag is read.
        PromotionManager.getInstance();
        Analytics.trackEvent(this.preferences, "settings", PromotionManager.shouldShowInterstitial() ? "enter_dot" : "enter_no_dot");
        Intent intent = new Intent(this.preferences, PromotionAppStoreActivity.class);
        // The activity reads "intent_start_from" as the extra saying where it was opened from.
        // Here that value is 4.
        intent.putExtra("intent_start_from", 4);
        this.preferences.startActivity(intent);
    }
}
