/*
 * Shows the promo dialog only after its page loads without an error callback. On an error it sets
 * the config's show flag to false and saves it, and the dialog stays hidden. The failed flag links
 * the two callbacks, so an error reported before onPageFinished suppresses dialog.show.
 */
package org.quadarix.promo;

import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import org.json.JSONException;
import org.json.JSONObject;

final class PromoWebViewClient extends WebViewClient {
    final PromoManager manager;
    final AlertDialog dialog;
    final JSONObject config;
    /**
     * Never reset, so after one error no later finished page through this client shows the dialog.
     */
    private boolean failed = false;

    PromoWebViewClient(PromoManager p, AlertDialog a, JSONObject c) {
        this.manager = p;
        this.dialog = a;
        this.config = c;
    }

    @Override
    public final void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
    }

    @Override
    public final void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        if (!failed) {
            // Reached on every finished load while no error has been seen.
            dialog.show();
        }
    }

    @Override
    public final void onReceivedError(WebView view, int errorCode, String description,
            String failingUrl) {
        super.onReceivedError(view, errorCode, description, failingUrl);
        failed = true;

        try {
            // Makes the same persisted change DismissClickListener makes, with JSON failures
            // ignored.
            config.put("show", false);
            manager.store.save(config);
        } catch (JSONException e) {
        }
    }
}
