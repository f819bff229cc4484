/*
 * WebView client for the splash screen. It logs each resource load and each page start, and it
 * empties the WebView cache once a page has finished loading.
 */
package org.quadarix.gnotes;

import android.graphics.Bitmap;
import android.util.Log;
import android.webkit.WebView;
import android.webkit.WebViewClient;

final class SplashWebViewClient extends WebViewClient {

    SplashWebViewClient(SplashyActivity2 activity) {
        super();
        this.activity = activity;
    }

    final SplashyActivity2 activity;

    @Override
    public void onLoadResource(WebView view, String url) {
        Log.d(SplashyActivity2.TAG, "onLoadResource: " + url);
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        Log.d(SplashyActivity2.TAG, "onPageStarted: " + url);
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        // Passing true also removes the cached files on disk, not only the in-memory cache.
        view.clearCache(true);
    }
}
