package org.quadarix.gnotes.promotion;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import org.apache.commons.io.FileUtils;
import org.quadarix.activities.BaseAcitivity;
import org.quadarix.gnotes.R;
import org.quadarix.gnotes.analytics.Analytics;
import org.quadarix.gnotes.analytics.AppLog;
import org.quadarix.gnotes.util.CommonUtils;

import java.io.File;
import java.io.IOException;

/**
 * The recommended-apps page: the cached copy when there is one, else the page itself. Links
 * other than web pages (a store's "market://") open in the app that handles them.
 */
public class PromotionAppStoreActivity extends BaseAcitivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WebView webView = new WebView(this);
        setContentView(webView);
        webView.setWebViewClient(new StoreLinkClient());

        String url = PromotionManager.getUrl();
        File cache = PromotionWebCache.cacheFile(this);
        String html = null;
        if (cache.length() > 0) {
            try {
                html = FileUtils.readFileToString(cache, "UTF-8");
            } catch (IOException e) {
                AppLog.error("PromotionAppStoreActivity", e.getMessage(), e);
            }
        }
        if (html != null) {
            webView.loadDataWithBaseURL(url, html, "text/html", "UTF-8", null);
        } else if (url != null) {
            webView.loadUrl(url);
        }
        PromotionManager.markSeen();
        Analytics.trackEvent(this, "promotion", "from_" + getIntent().getIntExtra("intent_start_from", 0));
    }

    private final class StoreLinkClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            if (url.startsWith("http://") || url.startsWith("https://")) {
                return false;
            }
            CommonUtils.startActivitySafely(PromotionAppStoreActivity.this,
                    new Intent(Intent.ACTION_VIEW, Uri.parse(url)), R.string.android_market_not_find);
            return true;
        }
    }
}
