/*
 * Native express ad slot for the note detail screen, built on the Google Mobile Ads
 * NativeExpressAdView. The view is sized from the screen width, and the keyword AdRequest from
 * load is passed through to loadAd. isAllowed applies the base upgrade check, a 72 hour waiting
 * period stored on first use, the config entry being enabled, a cooldown after the last close, and
 * channel targeting. Its preference keys are separate from the banner's, so the two slots keep
 * independent timers.
 */
package org.quadarix.gnotes.ads;

import android.app.Activity;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.NativeExpressAdView;

import org.quadarix.gnotes.GNotesApplication;
import org.quadarix.gnotes.analytics.AppLog;
import org.quadarix.gnotes.preference.PreferenceStore;
import org.quadarix.gnotes.util.CommonUtils;
import org.quadarix.ads.state.AdState;

public class NativeAds extends AdsBase<NativeExpressAdView> {
    private static final String TAG = NativeAds.class.getSimpleName();

    /**
     * Both fields start at -1, meaning not yet loaded from preferences. Once set, they hold
     * millisecond timestamps.
     */
    private long lastCloseTime = -1L;
    private long reserveTime = -1L;

    @Override
    protected final NativeExpressAdView createView(Activity activity,
                                                   AdSize adSize) {
        NativeExpressAdView nativeAdView = new NativeExpressAdView(activity);
        nativeAdView.setAdUnitId(getAdUnitId());
        nativeAdView.setAdSize(adSize);
        nativeAdView.setAdListener(new NativeAdListener(this, nativeAdView));
        return nativeAdView;
    }

    @Override
    protected final void destroyView(NativeExpressAdView adView) {
        adView.pause();
        adView.destroy();
    }

    @Override
    protected final void requestAd(NativeExpressAdView adView,
                                   AdRequest adRequest) {
        try {
            adView.loadAd(adRequest);
        } catch (Exception e) {
            AppLog.error(TAG, e.getMessage(), e);
        }
    }

    @Override
    protected final AdSize createAdSize(Activity activity) {
        // The width is the screen width in dp minus 34 and the height is 80, so a 360 dp screen
        // gives a 326 by 80 ad.
        int adWith = CommonUtils.getScreenWidthDp(activity) - 34;
        return new AdSize(adWith, 80);
    }

    @Override
    protected final String getAdUnitId() {
        // The unit id depends on the current theme. A view built under one theme keeps that id
        // until it is released and built again.
        if (PreferenceStore.getInstance().getTheme() == 1) {
            return "YOUR_ADMOB_UNIT_ID_1";
        } else {
            return "YOUR_ADMOB_UNIT_ID_2";
        }
    }

    @Override
    protected final String getPrefKey() {
        return "NoteDetailAds";
    }

    @Override
    public final void reset() {
        super.reset();
        // Saving the close time on reset and on hide restarts the cooldown checked in isAllowed.
        saveLastCloseTime(System.currentTimeMillis());
    }

    @Override
    protected final void markHidden() {
        super.markHidden();
        saveLastCloseTime(System.currentTimeMillis());
    }

    private void saveLastCloseTime(long val) {
        this.lastCloseTime = val;
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences
                (GNotesApplication.getInstance());
        sharedPreferences.edit().putLong("pref_last_close_NoteDetailAds", this.lastCloseTime)
                .apply();
    }

    @Override
    protected final boolean isAllowed() {
        if (!super.isAllowed()) {
            return false;
        }

        // On first check a 72 hour period is stored before the ad may show
        long now = System.currentTimeMillis();
        if (this.reserveTime < 0) {
            SharedPreferences sharedPreferences = PreferenceManager
                    .getDefaultSharedPreferences(GNotesApplication.getInstance());
            this.reserveTime = sharedPreferences.getLong("pref_reserve_time_NoteDetailAds", -1);
            if (this.reserveTime < 0) {
                // The deadline is 259,200,000 ms, or 72 hours, after the first check. It is stored
                // so later runs reuse the same deadline.
                this.reserveTime = System.currentTimeMillis() + 72 * 60 * 60 * 1000L;
                sharedPreferences.edit().putLong("pref_reserve_time_NoteDetailAds", this
                        .reserveTime).apply();
            }
        }

        if (now < this.reserveTime) {
            return false;
        }

        AdState adState = GNotesApplication.getInstance().getConfigSource().getAdState(
                getPrefKey());
        if (adState == null || !adState.getEnabled()) {
            return false;
        }

        long delay = adState.getTimestamp();
        long current = System.currentTimeMillis();

        if (this.lastCloseTime < 0) {
            SharedPreferences sharedPreferences = PreferenceManager
                    .getDefaultSharedPreferences(GNotesApplication.getInstance());
            this.lastCloseTime = sharedPreferences.getLong("pref_last_close_NoteDetailAds", 0L);
        }
        // With delay D from the config and saved close time C, the ad stays blocked while the
        // current time is before C + D. If no close time was saved, C is 0.
        if (current < delay + lastCloseTime) {
            return false;
        }

        return isTargeted(adState);
    }
}
