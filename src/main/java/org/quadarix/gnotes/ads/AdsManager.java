/*
 * Static entry point that looks up ads by tag in AdsRegistry and passes show, loaded checks and
 * resets on to them. It also holds a lazily created singleton that asks SplashAdPolicy whether the
 * splash ad should show.
 */
package org.quadarix.gnotes.ads;

public final class AdsManager {
    private static AdsManager me;

    public static AdsManager getInstance() {
        if (me == null) {
            me = new AdsManager();
        }
        return me;
    }

    private SplashAdPolicy adsChecker;

    public final boolean isReady() {
        if (this.adsChecker == null) {
            this.adsChecker = new SplashAdPolicy();
        }
        return this.adsChecker.shouldShowSplash();
    }

    public static void show(AdsPlaceHolderLayout adContainer, String tag) {
        AdsBase ad = AdsRegistry.getAd(tag);
        if (ad != null) {
            ad.attach(adContainer);
        }
    }

    public static boolean hasAd(String tag) {
        AdsBase ad = AdsRegistry.getAd(tag);
        return ad != null && ad.isLoaded();
    }

    /**
     * Each key with a registered ad has reset called, which releases that ad's current view.
     * Unknown keys are skipped.
     */
    public static void preload(String... keys) {
        for (int i = 0; i < keys.length; i++) {
            AdsBase ad = AdsRegistry.getAd(keys[i]);
            if (ad != null) {
                ad.reset();
            }
        }
    }

    public static void releaseAll() {
        for (AdsBase ad : AdsRegistry.getAllAds()) {
            ad.reset();
        }
    }
}
