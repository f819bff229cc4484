/*
 * Click handler for the splash offer: opens the store page through PromotionManager, then finishes
 * the activity it was given.
 */
package org.quadarix.gnotes;

import android.app.Activity;
import android.view.View;

import org.quadarix.gnotes.promotion.PromotionManager;

/**
 * The splash's offer taken: the partner app's store page opens and the splash closes.
 */
final class SplashyPromotionClickListener implements View.OnClickListener {

    final Activity activity;

    SplashyPromotionClickListener(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        PromotionManager.openStorePage(activity);
        // Finishing after the store call removes the splash from the back stack, so it is not
        // shown again on return.
        activity.finish();
    }
}
