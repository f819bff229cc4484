/*
 * Keeps link navigation inside the WebView.
 */
package org.quadarix.gnotes;

import android.webkit.WebView;
import android.webkit.WebViewClient;

public final class WebViewLinkClient extends WebViewClient {

    final WebViewActivity activity;

    public WebViewLinkClient(WebViewActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        // Loading the URL here and returning true means the view handles every link itself, so
        // none is handed to another app.
        view.loadUrl(url);
        return true;
    }

}
