/*
 * Listener for one native express ad view that logs load failures and successes with the owning
 * controller's ad unit id. On success it also tags the view.
 */
package org.quadarix.gnotes.ads;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.NativeExpressAdView;

import org.quadarix.gnotes.analytics.AppLog;

final class NativeAdListener2 extends AdListener {
    final NoteListAdController owner;
    final NativeExpressAdView adView;

    NativeAdListener2(NoteListAdController owner, NativeExpressAdView adView) {
        this.owner = owner;
        this.adView = adView;
    }

    @Override
    public final void onAdFailedToLoad(int error) {
        super.onAdFailedToLoad(error);
        AppLog.logError("onAdFailedToLoad.." + owner.getAdUnitId());
    }

    @Override
    public final void onAdLoaded() {
        AppLog.logError("onAdLoaded.." + owner.getAdUnitId());
        // This is the only place the tag is set to the boolean true; a failed load leaves the tag
        // untouched.
        adView.setTag(true);
    }
}
