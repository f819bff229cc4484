package org.quadarix.ads.state;

import com.google.android.gms.ads.AdSize;

import java.util.HashSet;
import java.util.Set;

/**
 * Mutable holder for one ad slot's settings and runtime flags; starts enabled, not loaded, with
 * zero retries and count.
 */
public final class AdState {

    private boolean enabled = true;
    private int retryCount = 0;
    private String adUnitId;

    private long timestamp = 0;
    /**
     * Starts as an empty set, so getKeys never returns null unless setKeys is given null.
     */
    private Set<String> keys = new HashSet<String>();

    private Set<String> tags = new HashSet<String>();
    private String title;
    private AdSize interstitial;

    private boolean loaded = false;

    private int count = 0;

    /**
     * @return the enabled
     */
    public boolean getEnabled() {
        return enabled;
    }

    /**
     * @param enabled the enabled to set
     */
    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    /**
     * @return the adUnitId
     */
    public String getAdUnitId() {
        return adUnitId;
    }

    /**
     * @param adUnitId the adUnitId to set
     */
    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    /**
     * @param retryCount the retryCount to set
     */
    public void setRetryCount(int retryCount) {
        this.retryCount = retryCount;
    }

    /**
     * @return the timestamp
     */
    public long getTimestamp() {
        return timestamp;
    }

    /**
     * @param timestamp the timestamp to set
     */
    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    /**
     * @param title the title to set
     */
    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * @param interstitial the interstitial to set
     */
    public void setInterstitial(AdSize interstitial) {
        this.interstitial = interstitial;
    }

    /**
     * @return the keys
     */
    public Set<String> getKeys() {
        // Returns the live set, not a copy; callers that add or remove change this state directly.
        return keys;
    }

    /**
     * @param keys the keys to set
     */
    public void setKeys(Set<String> keys) {
        // Stores the given set by reference, replacing the default empty set.
        this.keys = keys;
    }

    /**
     * @return the loaded
     */
    public boolean getLoaded() {
        return loaded;
    }

    /**
     * @param loaded the loaded to set
     */
    public void setLoaded(boolean loaded) {
        this.loaded = loaded;
    }

    /**
     * @return the count
     */
    public int getCount() {
        return count;
    }

    /**
     * @param count the count to set
     */
    public void setCount(int count) {
        this.count = count;
    }

    /**
     * @return the tags
     */
    public Set<String> getTags() {
        // Returns the live set, so changes by the caller are seen here.
        return tags;
    }

    /**
     * @param tags the tags to set
     */
    public void setTags(Set<String> tags) {
        this.tags = tags;
    }

}
