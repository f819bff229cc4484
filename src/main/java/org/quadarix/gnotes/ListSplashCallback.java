/*
 * Responds to the splash ad closing by logging a "skip" analytics event. It takes no other action.
 */
package org.quadarix.gnotes;

import org.quadarix.gnotes.ads.AdsCallback;
import org.quadarix.gnotes.analytics.GoogleAnalyticsHelper;

final class ListSplashCallback implements AdsCallback {
    final GNotesListActivity activity;

    ListSplashCallback(GNotesListActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClose() {
        GoogleAnalyticsHelper.sendEvent("ads", "splash_ads", "skip");
    }
}
