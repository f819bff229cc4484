/*
 * Shows the Gmail sync sign-in form, which offers two routes. One is a username and password
 * sign-in handled by an EmailSignInPresenter. The other is an authorize button that runs a
 * callback set by the host and logs an analytics event. The static updateSignInButton makes the
 * sign-in button clickable only while both fields have text. For the ToolbarHost interface,
 * getTitle and getSubtitle return the typed username and password, and getHostActivity returns the
 * activity saved in onAttach.
 */
package org.quadarix.gnotes.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.Fragment;
import android.support.v7.widget.AppCompatButton;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import org.quadarix.gnotes.R;
import org.quadarix.gnotes.analytics.GoogleAnalyticsHelper;
import org.quadarix.gnotes.framework.auth.EmailSignInPresenter;
import org.quadarix.gnotes.framework.view.toolbar.ToolbarHost;
import org.quadarix.gnotes.util.ThemeHelper;
import org.quadarix.gnotes.util.ViewUtils;

public class SignInGmailFragment extends Fragment implements View.OnClickListener, ToolbarHost {
    private View rootView;
    private EmailSignInPresenter presenter;

    /**
     * Package-private, like the layouts and button below, so the static updateSignInButton can
     * reach them.
     */
    Activity activity;
    TextInputLayout usernameLayout;
    TextInputLayout passwordLayout;
    AppCompatButton signInButton;

    /**
     * Optional; while it is null, the authorize button only logs the analytics event.
     */
    private ActionCallback authCallback;

    // Enables the sign-in button only when both username and password are filled in.
    static void updateSignInButton(SignInGmailFragment fragment) {
        // Reads both fields through ViewUtils.getInputText. A username with an empty password
        // leaves the button unclickable and in the disabled text colour.
        if (!TextUtils.isEmpty(ViewUtils.getInputText(fragment.usernameLayout))
                && !TextUtils.isEmpty(ViewUtils.getInputText(fragment.passwordLayout))) {
            fragment.signInButton.setClickable(true);
            fragment.signInButton.setTextColor(ThemeHelper.getColorAccent(fragment.activity));
        } else {
            fragment.signInButton.setClickable(false);
            fragment.signInButton.setTextColor(ThemeHelper.getTextColorPrimaryDisableOnly(fragment.activity));
        }
    }

    public final void setAuthCallback(ActionCallback authCallback) {
        this.authCallback = authCallback;
    }

    /**
     * No arguments are set, so this form starts with no email.
     */
    public static SignInGmailFragment newInstance() {
        return new SignInGmailFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.fragment_sign_in_email_layout,
                container, false);

        return rootView;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        activity = getActivity();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        presenter = new EmailSignInPresenter(this);

        usernameLayout = (TextInputLayout) rootView
                .findViewById(R.id.username);
        passwordLayout = (TextInputLayout) rootView
                .findViewById(R.id.password);
        // Neither field gets a show/hide toggle.
        usernameLayout.setPasswordVisibilityToggleEnabled(false);
        passwordLayout.setPasswordVisibilityToggleEnabled(false);

        signInButton = (AppCompatButton) rootView.findViewById(R.id.btn_sign_in);
        // The sign-in and authorize buttons both use the login button colour.
        ViewUtils.setButtonBackground(signInButton,
                ThemeHelper.getLoginButtonColor(activity));
        signInButton.setOnClickListener(this);

        AppCompatButton authorizeButton = (AppCompatButton) rootView.findViewById(R.id.btn_authorize);
        ViewUtils.setButtonBackground(authorizeButton,
                ThemeHelper.getLoginButtonColor(activity));
        authorizeButton.setOnClickListener(this);

        EditText usernameEditText = usernameLayout.getEditText();
        if (usernameEditText != null) {
            usernameEditText.addTextChangedListener(new SignInGmailTextWatcher(this));
            // The username field only gets focus; no delayed keyboard is shown here.
            usernameEditText.requestFocus();
        }
        EditText passwordEditText = passwordLayout.getEditText();
        if (passwordEditText != null) {
            passwordEditText.addTextChangedListener(new SignInGmailLineWatcher(this, passwordEditText));
        }
        Toolbar toolbar = (Toolbar) rootView.findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.sync_with_gmail);
        toolbar.setNavigationOnClickListener(new SignInGmailBackListener(this));

    }

    @Override
    public void onDestroyView() {
        // Cancels any sign-in still running before the views go away.
        presenter.cancelSignIn();
        super.onDestroyView();
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        super.startActivityForResult(intent, requestCode);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_sign_in:
                // The keyboard is hidden before the presenter signs in.
                ViewUtils.hideKeyboard(passwordLayout.getEditText());
                presenter.signIn();
                break;
            case R.id.btn_authorize:
                if (authCallback != null) {
                    authCallback.run();
                }
                // The event is sent whether or not a callback was set.
                GoogleAnalyticsHelper.sendEvent("account", "XOAuth", null);
                break;
        }
    }

    @Override
    public final String getTitle() {
        return ViewUtils.getInputText(usernameLayout);
    }

    @Override
    public final String getSubtitle() {
        return ViewUtils.getInputText(passwordLayout);
    }

    @Override
    public final Activity getHostActivity() {
        return activity;
    }
}
