package org.quadarix.gnotes.sync.oauth2;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Display;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLDecoder;

import org.quadarix.gnotes.R;
import org.quadarix.gnotes.analytics.AppLog;
import org.quadarix.gnotes.dialog.ProgressDialogBuilder;
import org.quadarix.widget.GNotesDialog;

public class Google2OAuthDialog extends Dialog {

    /**
     * Match-parent layout parameters for the WebView inside the vertical layout.
     */
    static final FrameLayout.LayoutParams FILL = new FrameLayout.LayoutParams(
            ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);
    /**
     * Dialog sizes in density-independent units, width then height; onCreate picks one of the two
     * sets by comparing display width and height.
     */
    static final float[] DIMENSIONS_LANDSCAPE = { 460, 260 };
    static final float[] DIMENSIONS_PORTRAIT = { 280, 420 };
    private static final String TAG = "GoogleOAuthDialog";
    /**
     * Created in onCreate; the WebView client shows it when a page starts and hides it when the
     * page finishes.
     */
    GNotesDialog mProgress;
    Activity mActivity;
    WebView mWebView;
    GenericDialogListener mListener;
    String email;
    private String mUrl;
    private LinearLayout layout;

    public Google2OAuthDialog(Activity context, String url, String email, GenericDialogListener listener) {
        super(context);
        this.mActivity = context;
        this.mUrl = url;
        this.email = email;
        this.mListener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before any content is added, so this call comes first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);

        mProgress = new ProgressDialogBuilder(mActivity).setMessage(mActivity.getString(R.string.please_wait))
                .getDialog();

        layout = new LinearLayout(getContext());
        layout.setOrientation(LinearLayout.VERTICAL);

        // setUpWebView creates mWebView and adds it to layout, so it must run before the content
        // is added and the URL is loaded.
        setUpTitle();
        setUpWebView();

        Display display = getWindow().getWindowManager().getDefaultDisplay();
        final float scale = getContext().getResources().getDisplayMetrics().density;
        // Portrait when width is less than height; a square display counts as landscape.
        float[] dimensions = display.getWidth() < display.getHeight() ? DIMENSIONS_PORTRAIT
                : DIMENSIONS_LANDSCAPE;
        // Converts dp to pixels and rounds to the nearest pixel: at density 2.0 the portrait width
        // is 280*2+0.5 = 560.5, which the cast turns into 560.
        addContentView(layout, new FrameLayout.LayoutParams((int)(dimensions[0] * scale + 0.5f),
                (int)(dimensions[1] * scale + 0.5f)));
        mWebView.loadUrl(mUrl);
    }

    private void setUpTitle() {

    }

    private void setUpWebView() {
        mWebView = new WebView(getContext());
        mWebView.setVerticalScrollBarEnabled(true);
        mWebView.setHorizontalScrollBarEnabled(false);
        // This client drives the progress dialog, the email prefill and the redirect handling.
        mWebView.setWebViewClient(new OAuthWebViewClient(this));
        mWebView.setWebChromeClient(new WebChromeClient() {

            @Override
            public void onProgressChanged(WebView view, int progress) {
                AppLog.debug(TAG, "Porgress:" + progress);
            }

        });

        // JavaScript is enabled for the sign-in pages, and password saving is turned off.
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.getSettings().setSavePassword(false);
        mWebView.setLayoutParams(FILL);
        layout.addView(mWebView);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Reports cancel only on the first press and not on key repeats, then passes the key on to
        // the normal dialog handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            mListener.onCancel();
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Swaps the fbconnect scheme for http so that URL can parse it, then merges the query
     * parameters with the fragment parameters; a fragment key overwrites a query key of the same
     * name. A URL that still fails to parse yields an empty Bundle.
     */
    public Bundle parseUrl(String url) {
        url = url.replace("fbconnect", "http");
        try {
            URL u = new URL(url);
            Bundle b = decodeUrl(u.getQuery());
            b.putAll(decodeUrl(u.getRef()));
            return b;
        } catch (MalformedURLException e) {
            return new Bundle();
        }
    }

    /**
     * Splits on & and then on =; a part that does not split into exactly two pieces, such as a=b=c
     * or flag, is stored under its first piece with a single space as its value. A null string
     * gives an empty Bundle.
     */
    public Bundle decodeUrl(String s) {
        Bundle params = new Bundle();
        if (s != null) {
            String[] array = s.split("&");
            for (String parameter : array) {
                String[] v = parameter.split("=");
                if (v.length == 2) {
                    params.putString(URLDecoder.decode(v[0]), URLDecoder.decode(v[1]));
                } else {
                    params.putString(URLDecoder.decode(v[0]), " ");
                }
            }
        }
        return params;
    }

    private class OAuthWebViewClient extends WebViewClient {

        final Google2OAuthDialog dialog;

        OAuthWebViewClient(Google2OAuthDialog googleOAuthDialog) {
            this.dialog = googleOAuthDialog;
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
            // Any load error closes the dialog without calling the listener.
            dialog.dismiss();
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            // Cancels the page load on any certificate error instead of proceeding.
            handler.cancel();
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            // On the login page without an Email parameter, reloads the same URL with
            // Email=<email> placed first; that added parameter makes the next page start skip this
            // branch, so the reload happens once per login page. Other pages show the progress
            // dialog unless the activity is finishing.
            if (!TextUtils.isEmpty(email)
                    && url.startsWith("https://accounts.google.com/ServiceLogin?")
                    && !url.startsWith("https://accounts.google.com/ServiceLogin?Email=")) {
                String newUrl = url.replace("https://accounts.google.com/ServiceLogin?",
                        "https://accounts.google.com/ServiceLogin?Email=" + email + "&");
                dialog.mWebView.loadUrl(newUrl);
            } else {
                super.onPageStarted(view, url, favicon);
                if ((!dialog.mActivity.isFinishing()) && dialog.mProgress != null) {
                    dialog.mProgress.show();
                }
            }

        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            // Dismissing the progress dialog can fail once its window is gone, so a failure is
            // logged and the redirect check below still runs.
            try {
                if ((!dialog.mActivity.isFinishing()) && dialog.mProgress != null
                        && dialog.mProgress.isShowing()) {
                    dialog.mProgress.dismiss();
                }
            } catch (Exception e) {
                AppLog.warn(TAG, "wtf exception onPageFinished! " + e.toString());
            }
            // Only the redirect target is handled here; other pages just finish loading.
            if (url.startsWith("https://localhost")) {
                Bundle values = parseUrl(url);
                String error = null;
                String error_type = null;
                if (values.containsKey("error")) {
                    error = values.getString("error");
                }

                // error takes precedence, and error_type is read only when error is absent.
                if (error == null) {
                    if (values.containsKey("error_type")) {
                        error_type = values.getString("error_type");
                    }
                } else {
                    error_type = error;
                }

                // With no error, the code parameter is passed on; it is null if the redirect
                // carried no code.
                if (error_type == null) {
                    // success.
                    dialog.mListener.requestCallback(values.getString("code"));
                } else if (error_type.equals("access_denied")
                        || error_type.equals("OAuthAccessDeniedException")) {
                    // The user pressed the "Cancel" button.
                    dialog.mListener.onCancel();
                } else {
                    // Received an error (other than access_denied) from the
                    // server
                    dialog.dismiss();
                }
            }

        }
    }
}
