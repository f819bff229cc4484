/*
 * Shows the locally cached promotion page full screen in a WebView, or finishes at once when no
 * page is cached. The page runs with JavaScript and can call into the activity through the object
 * registered as "splashy". Page loading and browser events go to the two splash client classes.
 */
package org.quadarix.gnotes;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;

import org.quadarix.gnotes.promotion.PromotionWebCache;

/**
 * The web splash: the promotion page kept on the device (the cached "splashy" page) in a
 * WebView. Without a kept page it closes at once.
 */
public class SplashyActivity2 extends Activity {

    static final String TAG = SplashyActivity2.class.getSimpleName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Checked before any view is built, so with no cache the activity returns before
        // setContentView.
        if (!PromotionWebCache.hasCachedPromotion()) {
            finish();
            return;
        }
        WebView webView = new WebView(this);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new SplashWebViewClient(this));
        webView.setWebChromeClient(new SplashChromeClient(this, (byte) 0));
        // Page scripts reach this object under the name "splashy", which needs the JavaScript
        // setting above.
        webView.addJavascriptInterface(new ActivityContextHolder(this, this), "splashy");
        setContentView(webView);
        webView.loadUrl("file://" + PromotionWebCache.getCacheFile(this).getAbsolutePath());
    }
}
