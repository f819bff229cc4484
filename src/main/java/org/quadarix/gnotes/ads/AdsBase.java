/*
 * Shared lifecycle for one ad slot whose view type is supplied by a subclass. load checks
 * isAllowed, builds the view lazily with the subclass's size, and requests an ad with keywords.
 * attach moves that single view into a placeholder container, and release destroys it. The view's
 * tag carries the loaded state: subclass listeners set it to TRUE on load, and markHidden sets it
 * to FALSE when the container is touched. Config lookups for weight and enablement use the key
 * from getPrefKey.
 */
package org.quadarix.gnotes.ads;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;

import java.util.HashSet;
import java.util.Set;
import java.util.TreeSet;

import org.quadarix.gnotes.GNotesApplication;
import org.quadarix.gnotes.analytics.AppLog;
import org.quadarix.gnotes.password.ProState;
import org.quadarix.gnotes.util.SystemUtils;
import org.quadarix.ads.state.AdState;
import org.quadarix.ads.state.AdStateHolder;

public abstract class AdsBase<T extends View> {
    /**
     * Fallback keywords, used when the config supplies no names.
     */
    private static final Set<String> excludedKeywords = new TreeSet<String>();

    static {
        excludedKeywords.add("loans");
        excludedKeywords.add("finance");
        excludedKeywords.add("mortgage");
        excludedKeywords.add("stock");
        excludedKeywords.add("funds");
    }

    private T adView;

    protected abstract T createView(Activity activity, AdSize adSize);

    protected abstract AdSize createAdSize(Activity activity);

    protected abstract void requestAd(T adView, AdRequest adRequest);

    protected abstract String getAdUnitId();

    protected abstract void destroyView(T adView);

    public final void load(Activity activity) {
        if (!isAllowed()) {
            return;
        }

        // The view is created once and reused by later loads until release clears it.
        if (this.adView == null) {
            getAdUnitId();
            this.adView = createView(activity, createAdSize(activity));
            AppLog.logError("createAdView");
        }

        T view = this.adView;
        AdStateHolder holder = GNotesApplication.getInstance().getConfigSource().getAdStateHolder();
        Set<String> assets = new HashSet<String>();
        if (holder != null) {
            assets = holder.getNames();
        }
        // When the holder is absent or returns no names, the five built-in keywords are sent
        // instead.
        if (assets.isEmpty()) {
            assets = excludedKeywords;
        }
        AdRequest.Builder builder = new AdRequest.Builder();
        for (String keyword : assets) {
            builder.addKeyword(keyword);
        }
        requestAd(view, builder.build());
        AppLog.logError("loadAd");
    }

    protected void markHidden() {
        this.adView.setTag(Boolean.FALSE);
    }

    public final void attach(AdsPlaceHolderLayout adContainer) {
        if (this.adView == null) {
            return;
        }

        // Only a loaded view makes the container visible; otherwise the container's visibility is
        // left as it is.
        if (this.adView.getTag() != null && (Boolean) this.adView.getTag()) {
            adContainer.setVisibility(View.VISIBLE);
        }

        adContainer.removeAllViews();
        // A view can have only one parent, so it is removed from its previous container before
        // being added here.
        ViewParent parent = adView.getParent();
        if (parent != null && parent instanceof ViewGroup) {
            ((ViewGroup) parent).removeView(adView);
        }

        ViewGroup.LayoutParams adParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams
                .MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        adContainer.addView(adView, adParams);
        // After this, touching the container calls markHidden through CloseCallback.
        adContainer.setListener(new CloseCallback(this));
    }

    public final boolean isLoaded() {
        return this.adView != null && this.adView.getTag() != null && (Boolean) this.adView
                .getTag();
    }

    public final void release() {
        AppLog.logError("release");
        if (this.adView != null) {
            this.adView.setVisibility(View.GONE);
            destroyView(this.adView);
            this.adView = null;
        }
    }

    /**
     * Base rule: ads are allowed only when ProState reports needsUpgrade. Subclasses add timing
     * and config checks on top of this.
     */
    protected boolean isAllowed() {
        return ProState.getInstance().needsUpgrade();
    }

    public void reset() {
        release();
    }

    public final boolean isEnabledInConfig() {
        AdState adState = GNotesApplication.getInstance().getConfigSource().getAdState(
                getPrefKey());

        return adState != null && adState.getLoaded();
    }

    public final int getWeight() {
        AdState adState = GNotesApplication.getInstance().getConfigSource().getAdState(
                getPrefKey());
        return adState == null ? 0 : adState.getCount();
    }

    /**
     * With no tags, any channel not in the key list is targeted; with tags, only a listed channel
     * is. For example, empty tags, keys {a} and channel b give true, while tags {a} and channel b
     * give false.
     */
    protected static boolean isTargeted(AdState adState) {
        Set<String> tags = adState.getTags();
        if (tags.isEmpty()) {
            Set<String> keys = adState.getKeys();
            return !keys.contains(SystemUtils.getChannel(GNotesApplication.getInstance()));
        } else {
            return tags.contains(SystemUtils.getChannel(GNotesApplication.getInstance()));
        }
    }

    protected abstract String getPrefKey();
}
