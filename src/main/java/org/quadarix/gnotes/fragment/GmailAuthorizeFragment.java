/*
 * Runs the Gmail OAuth sign-in inside a fragment. Attaching caches the activity and the
 * application account. Creating the view sets up the toolbar's back action, a WebView client given
 * the account email, and an OAuthService built from XOAuth constants, then loads that service's
 * authorization URL. Fields and the static progress helpers are package-private, so other classes
 * of this package can reach them. Destroying the view cancels any token task and closes the
 * progress dialog.
 */
package org.quadarix.gnotes.fragment;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieSyncManager;
import android.webkit.WebView;
import android.widget.ProgressBar;

import org.quadarix.gnotes.GNotesApplication;
import org.quadarix.gnotes.R;
import org.quadarix.gnotes.account.AccountManager2;
import org.quadarix.widget.GNotesDialog;
import org.quadarix.gnotes.dialog.ProgressDialogBuilder;
import org.quadarix.gnotes.xoauth.XOAuth;
import org.scribe.builder.ServiceBuilder;
import org.scribe.builder.api.GoogleApi20;
import org.scribe.oauth.OAuthService;

/**
 * Authorizes Gmail in a web view: Google's sign-in page, then its redirect to localhost with the
 * code (GmailAuthorizeWebViewClient), exchanged for tokens by GmailAuthorizeTokenTask.
 */
public class GmailAuthorizeFragment extends Fragment {

    static final String TAG = GmailAuthorizeFragment.class.getSimpleName();

    Activity activity;
    WebView webView;
    ProgressBar progressBar;
    GmailAuthorizeTokenTask authorizeTask;
    AccountManager2 accountManager;
    OAuthService oauthService;
    private GNotesDialog progressDialog;

    /**
     * Builds the please-wait dialog on first use and reuses it afterwards; it is not shown again
     * while already up, so repeated calls never stack dialogs. fragment.activity must already be
     * set, which happens in onAttach.
     */
    static void showProgress(GmailAuthorizeFragment fragment) {
        if (fragment.progressDialog == null) {
            fragment.progressDialog = new ProgressDialogBuilder(fragment.activity)
                    .setMessage(fragment.activity.getString(R.string.please_wait)).getDialog();
        }
        if (!fragment.progressDialog.isShowing()) {
            fragment.progressDialog.show();
        }
    }

    /**
     * Does nothing when the dialog was never built or is already hidden, so it may be called any
     * number of times.
     */
    static void dismissProgress(GmailAuthorizeFragment fragment) {
        if (fragment.progressDialog != null && fragment.progressDialog.isShowing()) {
            fragment.progressDialog.dismiss();
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Both fields are read in onCreateView, which the fragment lifecycle runs after onAttach.
        activity = getActivity();
        accountManager = GNotesApplication.getInstance().getAccount();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_gmail_authorize, container, false);
        Toolbar toolbar = (Toolbar) rootView.findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.sync_with_gmail);
        toolbar.setNavigationOnClickListener(new GmailAuthorizeBackClickListener(this));
        progressBar = (ProgressBar) rootView.findViewById(R.id.progress);
        webView = (WebView) rootView.findViewById(R.id.web_view);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new GmailAuthorizeWebViewClient(this, accountManager.getEmail()));
        // the token task flushes the web view's cookies through it
        CookieSyncManager.createInstance(activity);
        // The service is configured with the key, callback URI and scope from XOAuth; its
        // authorization URL is the first page the web view opens.
        oauthService = new ServiceBuilder().provider(GoogleApi20.class).apiKey(XOAuth.API_KEY)
                .apiSecret(XOAuth.API_SECRET).callback(XOAuth.OAUTH_CALLBACK_URI).scope(XOAuth.SCOPE).build();
        webView.loadUrl(oauthService.getAuthorizationUrl(XOAuth.EMPTY_TOKEN));
        return rootView;
    }

    @Override
    public void onDestroyView() {
        if (authorizeTask != null) {
            // The pending token task is cancelled with interruption allowed, and the progress
            // dialog is closed before the view goes away, so neither outlives the screen it
            // belongs to.
            authorizeTask.cancel(true);
        }
        dismissProgress(this);
        super.onDestroyView();
    }
}
