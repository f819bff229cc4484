package org.quadarix.gnotes.fragment;

import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLDecoder;

import org.quadarix.gnotes.R;

final class GmailAuthorizeWebViewClient extends WebViewClient {
  final GmailAuthorizeFragment fragment;
  private String email;

  public GmailAuthorizeWebViewClient(GmailAuthorizeFragment fragment, String email) {
    this.fragment = fragment;
    this.email = email;
  }

  @Override
  public final void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
    super.onReceivedError(view, errorCode, description, failingUrl);
  }

  @Override
  public final void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
    handler.cancel();
  }

  @Override
  public final void onPageStarted(WebView view, String url, Bitmap favicon) {
    // Prefill the login page with the known account address
    if(!TextUtils.isEmpty(this.email) && url.startsWith(
        "https://accounts.google.com/ServiceLogin?") && !url.startsWith(
        "https://accounts.google.com/ServiceLogin?Email=")) {
      // Example: ServiceLogin?continue=x becomes ServiceLogin?Email=<email>&continue=x. The
      // startsWith check on the Email= form keeps the reloaded URL from being rewritten a second
      // time.
      String newUrl = url.replace("https://accounts.google.com/ServiceLogin?",
                                 "https://accounts.google.com/ServiceLogin?Email=" + this.email +
                                 "&");
      fragment.webView.loadUrl(newUrl);
    } else {
      super.onPageStarted(view, url, favicon);
    }
  }

  @Override
  public final void onPageFinished(WebView view, String url) {
    super.onPageFinished(view, url);
    // 8 is View.GONE, so the progress bar hides after every finished page load.
    fragment.progressBar.setVisibility(8);
    if(url.startsWith("https://localhost")) {
      Bundle params = parseRedirectParams(url);
      String error;
      // The error is read from the error key and, failing that, from error_type; if neither key is
      // present, the redirect counts as success.
      if(params.containsKey("error")) {
        error = params.getString("error");
      } else {
        error = null;
      }

      if(error == null) {
        if(params.containsKey("error_type")) {
          error = params.getString("error_type");
        }
      }

      if(error == null) {
        fragment.authorizeTask =
            new GmailAuthorizeTokenTask(fragment, params.getString("code"));
        fragment.authorizeTask.execute();
      } else if(error.equals("access_denied") ||
                error.equals("OAuthAccessDeniedException")) {
        // A denial reloads the account and leaves the screen; any other error reloads it, stays on
        // the screen and shows a toast.
        fragment.accountManager.reloadAccount();
        fragment.activity.onBackPressed();
      } else {
        fragment.accountManager.reloadAccount();
        Toast.makeText(fragment.activity,
                       R.string.preferences_authorize_faild,
                       Toast.LENGTH_SHORT).show();
      }

      // 4 is View.INVISIBLE: the WebView is hidden once a localhost redirect is handled, whatever
      // the outcome.
      view.setVisibility(4);
    }

  }

  private static Bundle parseRedirectParams(String url) {
    // Any fbconnect text becomes http before parsing; if java.net.URL still rejects the URL, the
    // result is an empty Bundle.
    url = url.replace("fbconnect", "http");

    Bundle bundle;

    try {
      URL localURL = new URL(url);
      bundle = parseQueryParams(localURL.getQuery());
      // Fragment keys are added after query keys, so a key present in both takes the fragment's
      // value.
      bundle.putAll(parseQueryParams(localURL.getRef()));
    } catch (MalformedURLException localMalformedURLException) {
      bundle = new Bundle();
    }

    return bundle;
  }

  private static Bundle parseQueryParams(String queryParams) {
    Bundle bundle = new Bundle();

    if (null != queryParams) {
      String[] params = queryParams.split("&");
      for (String param : params) {
        String[] pair = param.split("=");

        // A pair that is not exactly name=value, such as a bare flag or a value containing '=',
        // gets a single space as its value. Example: code=abc&x gives code "abc" and x " ".
        if (pair.length == 2) {
          bundle.putString(URLDecoder.decode(pair[0]),
              URLDecoder.decode(pair[1]));
        } else {
          bundle.putString(URLDecoder.decode(pair[0]), " ");
        }
      }
    }

    return bundle;
  }
}
