/*
 * Listener for the banner view that logs load results with the unit id. When an ad is received, it
 * sets the view tag to TRUE so AdsBase.isLoaded and attach treat the ad as loaded. A failure only
 * logs and leaves the tag unchanged.
 */
package org.quadarix.gnotes.ads;

import com.qq.e.ads.banner.AbstractBannerADListener;
import com.qq.e.ads.banner.BannerView;

import org.quadarix.gnotes.analytics.AppLog;

final class BannerAdListener extends AbstractBannerADListener {
    final BannerAds owner;
    final BannerView view;

    BannerAdListener(BannerAds owner, BannerView view) {
        this.owner = owner;
        this.view = view;
    }

    @Override
    public final void onNoAD(int errorCode) {
        AppLog.logError("onAdFailedToLoad.." + owner.getAdUnitId());
    }

    @Override
    public final void onADReceiv() {
        AppLog.logError("onAdLoaded.." + owner.getAdUnitId());
        this.view.setTag(Boolean.TRUE);
    }
}
