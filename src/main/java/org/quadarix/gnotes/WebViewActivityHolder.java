/*
 * Holds a reference to a WebViewActivity and nothing else.
 */
package org.quadarix.gnotes;

public final class WebViewActivityHolder {
    final WebViewActivity activity;

    public WebViewActivityHolder(WebViewActivity activity) {
        this.activity = activity;
    }
}
