/*
 * Chrome client for the splash WebView that grants more app-cache space whenever the page reaches
 * its quota.
 */
package org.quadarix.gnotes;

import android.util.Log;
import android.webkit.WebChromeClient;
import android.webkit.WebStorage;

final class SplashChromeClient extends WebChromeClient {

    final SplashyActivity2 activity;

    private SplashChromeClient(SplashyActivity2 activity) {
        this.activity = activity;
    }

    /**
     * The byte parameter is unused; it only selects this constructor over the private one.
     */
    SplashChromeClient(SplashyActivity2 activity, byte ignored) {
        this(activity);
    }

    @Override
    public void onReachedMaxAppCacheSize(long estimatedSize, long totalUsedQuota,
            WebStorage.QuotaUpdater quotaUpdater) {

        Log.d(SplashyActivity2.TAG, "onReachedMaxAppCacheSize reached, increasing space: "
                + estimatedSize);
        // Requests double the estimate. For example, an estimate of 5 MB produces a new quota of
        // 10 MB.
        quotaUpdater.updateQuota(estimatedSize * 2);
    }
}
