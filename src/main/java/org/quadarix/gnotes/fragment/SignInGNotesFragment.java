/*
 * Shows the account sign-in form and passes its actions to a SignInPresenter. The email given to
 * newInstance travels in the arguments under the key "domain" and goes to the presenter once the
 * views exist. The sign-in button is clickable only while both fields have text, and this is
 * checked on each resume. onBack and refresh turn the button off and on without looking at the
 * fields. For the ToolbarPresenter interface, getTitle and getSubtitle return the typed username
 * and password.
 */
package org.quadarix.gnotes.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatButton;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import org.quadarix.gnotes.R;
import org.quadarix.gnotes.framework.auth.SignInPresenter;
import org.quadarix.gnotes.framework.view.toolbar.ToolbarPresenter;
import org.quadarix.gnotes.util.ThemeHelper;
import org.quadarix.gnotes.util.ViewUtils;

public class SignInGNotesFragment extends Fragment implements
        View.OnClickListener, ToolbarPresenter {
    private View rootView;

    AppCompatActivity activity;
    private SignInPresenter signInPresenter;
    private TextInputLayout usernameLayout;
    private TextInputLayout passwordLayout;
    private AppCompatButton signInButton;

    /**
     * The email is stored under "domain", the same key onActivityCreated reads.
     */
    public static SignInGNotesFragment newInstance(String email) {
        SignInGNotesFragment fragment = new SignInGNotesFragment();
        Bundle bundle = new Bundle();
        bundle.putString("domain", email);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.fragment_sign_in_layout,
                container, false);

        return rootView;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Cast so that getHostActivity can return an AppCompatActivity; a host of any other type
        // fails here.
        activity = (AppCompatActivity) getActivity();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        usernameLayout = (TextInputLayout) rootView
                .findViewById(R.id.username);
        passwordLayout = (TextInputLayout) rootView
                .findViewById(R.id.password);
        // Neither field gets a show/hide toggle.
        usernameLayout.setPasswordVisibilityToggleEnabled(false);
        passwordLayout.setPasswordVisibilityToggleEnabled(false);

        signInButton = (AppCompatButton) rootView.findViewById(R.id.btn_sign_in);
        ViewUtils.setButtonBackground(signInButton,
                ThemeHelper.getLoginButtonColor(activity));
        signInButton.setOnClickListener(this);
        rootView.findViewById(R.id.forget_password).setOnClickListener(this);

        EditText usernameEditText = usernameLayout.getEditText();
        if (usernameEditText != null) {
            usernameEditText.addTextChangedListener(new SignInGNotesTextWatcher(this));
            // The username field gets focus, and the keyboard opens after a 100 ms delay.
            usernameEditText.requestFocus();
            ViewUtils.showKeyboardDelayed(usernameEditText, 100L);
        }
        EditText passwordEditText = passwordLayout.getEditText();
        if (passwordEditText != null) {
            passwordEditText.addTextChangedListener(new SignInGNotesLineWatcher(this, passwordEditText));
        }
        Toolbar toolbar = (Toolbar) rootView.findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.sign_in);
        toolbar.setNavigationOnClickListener(new SignInGNotesBackListener(this));

        // Created only after the views are found, then given the email from the arguments.
        signInPresenter = new SignInPresenter(this);
        String domain = getArguments().getString("domain");
        signInPresenter.setEmail(domain);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-checks the fields on every resume so the button matches any text already present.
        updateSignInButton();
    }

    @Override
    public void onDestroyView() {
        // Hides the keyboard and cancels any sign-in still running before the views go away.
        ViewUtils.hideKeyboard(passwordLayout.getEditText());
        signInPresenter.cancelSignIn();

        super.onDestroyView();
    }

    /**
     * Both fields must have text: a filled username with an empty password leaves the button
     * unclickable.
     */
    final void updateSignInButton() {
        if (!TextUtils.isEmpty(usernameLayout.getEditText().getText())
                && !TextUtils.isEmpty(passwordLayout.getEditText().getText())) {
            setButtonEnabled(signInButton, true);
        } else {
            setButtonEnabled(signInButton, false);
        }
    }

    /**
     * Changes only clickability and text colour; setEnabled is never called, so the button stays
     * enabled as a view.
     */
    private void setButtonEnabled(AppCompatButton button, boolean enabled) {
        if (enabled) {
            button.setClickable(true);
            button.setTextColor(ThemeHelper
                    .getTextColorPrimaryInverseOrAccent(activity));
        } else {
            button.setClickable(false);
            button.setTextColor(ThemeHelper
                    .getTextColorPrimaryDisableOnly(activity));
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_sign_in:
                // The keyboard is hidden before either presenter call.
                ViewUtils.hideKeyboard(passwordLayout.getEditText());
                signInPresenter.signIn();
                break;
            case R.id.forget_password:
                ViewUtils.hideKeyboard(passwordLayout.getEditText());
                signInPresenter.forgotPassword();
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
    public final AppCompatActivity getHostActivity() {
        return activity;
    }

    @Override
    public final void onBack() {
        // onBack and refresh set the button state without checking the fields.
        setButtonEnabled(signInButton, false);
    }

    @Override
    public final void refresh() {
        setButtonEnabled(signInButton, true);
    }
}
