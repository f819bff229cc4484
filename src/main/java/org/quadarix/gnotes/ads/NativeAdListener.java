/*
 * Listener for the native express view that logs load results with the unit id. onAdLoaded sets
 * the view tag to TRUE, which AdsBase reads as loaded. A failed load only logs, after the base
 * handler has run.
 */
package org.quadarix.gnotes.ads;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.NativeExpressAdView;

import org.quadarix.gnotes.analytics.AppLog;

final class NativeAdListener extends AdListener {
    final NativeAds owner;
    final NativeExpressAdView view;

    NativeAdListener(NativeAds owner, NativeExpressAdView view) {
        this.owner = owner;
        this.view = view;
    }

    @Override
    public final void onAdFailedToLoad(int errorCode) {
        super.onAdFailedToLoad(errorCode);
        AppLog.logError("onAdFailedToLoad.." + owner.getAdUnitId());
    }

    @Override
    public final void onAdLoaded() {
        AppLog.logError("onAdLoaded.." + owner.getAdUnitId());
        this.view.setTag(Boolean.TRUE);
    }
}
