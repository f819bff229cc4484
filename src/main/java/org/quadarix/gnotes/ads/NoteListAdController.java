/*
 * Supplies the AdsBase hooks for a native express ad in the note list and decides whether that ad
 * may show. createView builds the view with its size and listener, requestAd loads it, and
 * destroyView pauses and then destroys it. isAllowed layers its own gates on the base check: no
 * pending changelog tips, a hold-off until a stored reserve time, and an AdState that exists and
 * is enabled. It also waits an interval after the last close before deferring to targeting. reset
 * and markHidden record the close time in a field and in default shared preferences, and isAllowed
 * reads that value back.
 */
package org.quadarix.gnotes.ads;

import android.app.Activity;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.View;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.NativeExpressAdView;

import org.quadarix.ads.state.AdState;
import org.quadarix.gnotes.GNotesApplication;
import org.quadarix.gnotes.analytics.AppLog;
import org.quadarix.gnotes.preference.PreferenceStore;
import org.quadarix.gnotes.util.CommonUtils;
import org.quadarix.gnotes.prefs.AppPreferences;

public final class NoteListAdController extends AdsBase {
    private final static String TAG = NativeAds.class.getSimpleName();

    private int displayCount = 7;
    /**
     * -1 means not yet read; isAllowed loads it from preferences once, and saveLastCloseTime
     * replaces it.
     */
    private long lastCloseTime = -1;
    /**
     * -1 means not yet resolved; once loaded or created it stays cached in this object.
     */
    private long reserveTime = -1;

    @Override
    protected final View createView(Activity activity, AdSize size) {
        NativeExpressAdView view = new NativeExpressAdView(activity);
        view.setAdUnitId(getAdUnitId());
        view.setAdSize(size);
        view.setAdListener(new NativeAdListener2(this, view));
        return view;
    }

    @Override
    protected final void destroyView(View view) {
        NativeExpressAdView adView = (NativeExpressAdView) view;
        adView.pause();
        adView.destroy();
    }

    @Override
    protected final void requestAd(View view, AdRequest request) {
        NativeExpressAdView adView = (NativeExpressAdView) view;
        try {
            adView.loadAd(request);
        } catch (Exception e) {
            AppLog.error(TAG, e.getMessage(),e);
        }
    }

    @Override
    protected final AdSize createAdSize(Activity activity) {
        // Leaves 10 dp on each side, so a 360 dp wide screen gives a 340 by 132 ad.
        int width = CommonUtils.getScreenWidthDp(activity) - 10 * 2;
        return new AdSize(width, 132);
    }

    @Override
    protected final String getAdUnitId() {
        // Theme value 1 selects the first unit id; every other theme value selects the second.
        if (PreferenceStore.getInstance().getTheme() == 1) {
            return "ca-app-pub-0000000000000000/1111111111";
        } else {
            return "ca-app-pub-0000000000000000/2222222222";
        }
    }

    @Override
    protected final String getPrefKey() {
        return "NoteListAds";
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

    private void saveLastCloseTime(long t) {
        lastCloseTime = t;
        SharedPreferences prefs =
                PreferenceManager.getDefaultSharedPreferences(GNotesApplication.getInstance());
        // Stored under "pref_last_close_NoteListAds", which isAllowed reads when the field is
        // still -1.
        prefs.edit().putLong("pref_last_close_" + getPrefKey(), lastCloseTime)
                .apply();
    }

    @Override
    protected final boolean isAllowed() {
        if (super.isAllowed()) {
            if (AppPreferences.getInstance().shouldShowChangeLogTips()) {
                return false;
            }

            long now = System.currentTimeMillis();
            // the ad is held back for three days from the first check
            if (reserveTime < 0) {
                SharedPreferences prefs =
                        PreferenceManager.getDefaultSharedPreferences(GNotesApplication.getInstance());
                reserveTime = prefs.getLong("pref_reserve_time_" + getPrefKey(), -1);
                if (reserveTime < 0) {
                    // The int product 259200 is multiplied by 1000L, so the result is computed as
                    // a long of 259200000 ms. It is persisted so later launches reuse the same
                    // reserve time.
                    reserveTime = System.currentTimeMillis() + 3 * 24 * 3600 * 1000L;
                    prefs.edit().putLong("pref_reserve_time_" + getPrefKey(), reserveTime).apply();
                }
            }
            if (now < reserveTime) {
                return false;
            }

            @SuppressWarnings("all") final AdState config =
                    GNotesApplication.getInstance().getConfigSource().getAdState(getPrefKey());
            if (config == null || !config.getEnabled()) {
                return false;
            }
            long timestamp = config.getTimestamp();
            // The time is read again after the config lookup.
            now = System.currentTimeMillis();
            if (lastCloseTime < 0) {
                SharedPreferences prefs =
                        PreferenceManager.getDefaultSharedPreferences(GNotesApplication.getInstance());
                // Defaults to 0 when nothing is stored, so the check below becomes just now <
                // timestamp.
                lastCloseTime = prefs.getLong("pref_last_close_" + getPrefKey(), 0);
            }
            // The config timestamp acts as a wait after the last close: with timestamp 3600000 and
            // a close at T, the ad is blocked until T plus one hour.
            if (now < timestamp + lastCloseTime) {
                return false;
            }
            return isTargeted(config);
        }
        return false;
    }
}
