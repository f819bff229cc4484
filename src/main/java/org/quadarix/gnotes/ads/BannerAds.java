/*
 * Banner ad slot for the note detail screen, built on a BannerView. isAllowed applies several
 * gates in order: not the Google Play channel, the base upgrade check, a 72 hour waiting period
 * stored on first use, the config entry being enabled, a cooldown after the last close, and
 * channel targeting. Close times are saved to the default shared preferences whenever the ad is
 * reset or hidden, so the cooldown survives restarts.
 */
package org.quadarix.gnotes.ads;

import android.app.Activity;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.qq.e.ads.banner.ADSize;
import com.qq.e.ads.banner.BannerView;

import org.quadarix.gnotes.GNotesApplication;
import org.quadarix.gnotes.analytics.AppLog;
import org.quadarix.gnotes.util.SystemUtils;
import org.quadarix.ads.state.AdState;

public class BannerAds extends AdsBase<BannerView> {

    private static final String TAG = BannerAds.class.getSimpleName();

    /**
     * -1 means the value has not been read from preferences yet. After reading or saving, it holds
     * a millisecond timestamp.
     */
    private long lastCloseTime = -1L;

    private long reserveTime = -1L;

    @Override
    protected final BannerView createView(Activity activity, AdSize adSize) {
        String appID = "YOUR_GDT_APP_ID";
        String posID = getAdUnitId();
        // The BannerView always uses the fixed BANNER size and ignores the adSize argument, which
        // createAdSize leaves null.
        BannerView bv = new BannerView(activity, ADSize.BANNER, appID, posID);
        bv.setRefresh(30);
        bv.setADListener(new BannerAdListener(this, bv));
        return bv;
    }

    @Override
    protected final void destroyView(BannerView adView) {
        adView.destroy();
    }

    @Override
    protected final void requestAd(BannerView adView, AdRequest adRequest) {
        // The keywords in the AdRequest are not used here, because loadAD takes no arguments. Any
        // exception is logged instead of being thrown on.
        try {
            adView.loadAD();
        } catch (Exception e) {
            AppLog.error(TAG, e.getMessage(), e);
        }
    }

    @Override
    protected final AdSize createAdSize(Activity activity) {
        return null;
    }

    @Override
    protected final String getAdUnitId() {
        return "YOUR_GDT_POS_ID";
    }

    @Override
    protected final String getPrefKey() {
        return "NoteDetailBannerAds";
    }

    @Override
    public final void reset() {
        super.reset();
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
        sharedPreferences.edit().putLong("pref_last_close_NoteDetailBannerAds", this.lastCloseTime)
                .apply();
    }

    @Override
    protected final boolean isAllowed() {
        if (SystemUtils.isGooglePlayChannel(GNotesApplication.getInstance())) {
            return false;
        }
        if (!super.isAllowed()) {
            return false;
        }

        // On first check a 72 hour period is stored before the banner may show
        long now = System.currentTimeMillis();
        if (this.reserveTime < 0) {
            SharedPreferences sharedPreferences = PreferenceManager
                    .getDefaultSharedPreferences(GNotesApplication.getInstance());
            this.reserveTime = sharedPreferences.getLong("pref_reserve_time_NoteDetailBannerAds",
                    -1);
            if (this.reserveTime < 0) {
                // The waiting period is 72*60*60*1000 = 259,200,000 ms after the first check. It
                // is read back from preferences on later runs, so the deadline does not move.
                this.reserveTime = System.currentTimeMillis() + 72 * 60 * 60 * 1000L;
                sharedPreferences.edit().putLong("pref_reserve_time_NoteDetailBannerAds",
                        this.reserveTime).apply();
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
        // A missing saved close time reads as 0, so the check only compares the current time
        // against the config delay since the epoch and normally passes. For example, a close at T
        // with a delay of 3,600,000 returns false until T + 3,600,000.
        if (this.lastCloseTime < 0) {
            SharedPreferences sharedPreferences = PreferenceManager
                    .getDefaultSharedPreferences(GNotesApplication.getInstance());
            this.lastCloseTime = sharedPreferences.getLong("pref_last_close_NoteDetailBannerAds",
                    0L);
        }
        if (current < delay + lastCloseTime) {
            return false;
        }
        return isTargeted(adState);
    }
}
