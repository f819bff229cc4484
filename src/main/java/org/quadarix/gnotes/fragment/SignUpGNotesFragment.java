/*
 * Shows the account sign-up form and passes its action to a SignUpPresenter. newInstance puts the
 * email into the arguments under "domain", and onActivityCreated hands it to the presenter after
 * the views are set up. The sign-up button is clickable only while both fields have text, and this
 * is checked on each resume. onBack and refresh turn the button off and on without looking at the
 * fields. For the ToolbarView interface, getTitle and getSubtitle return the typed username and
 * password.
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
import org.quadarix.gnotes.framework.auth.SignUpPresenter;
import org.quadarix.gnotes.framework.view.toolbar.ToolbarView;
import org.quadarix.gnotes.util.ThemeHelper;
import org.quadarix.gnotes.util.ViewUtils;

public class SignUpGNotesFragment extends Fragment implements
        View.OnClickListener, ToolbarView {
    private View rootView;

    AppCompatActivity activity;
    private SignUpPresenter presenter;
    private TextInputLayout usernameLayout;
    private TextInputLayout passwordLayout;
    private AppCompatButton signUpButton;

    public static SignUpGNotesFragment newInstance(String email) {
        SignUpGNotesFragment fragment = new SignUpGNotesFragment();
        Bundle bundle = new Bundle();
        // Stored under the same "domain" key that onActivityCreated reads.
        bundle.putString("domain", email);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Cast so that getHostActivity can return an AppCompatActivity; a host of any other type
        // fails here.
        activity = (AppCompatActivity)getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.fragment_sign_up_layout,
                container, false);

        return rootView;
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

        signUpButton = (AppCompatButton)rootView.findViewById(R.id.btn_sign_up);
        ViewUtils.setButtonBackground(signUpButton, ThemeHelper.getLoginButtonColor(this.activity));
        signUpButton.setOnClickListener(this);

        EditText usernameEditText = usernameLayout.getEditText();
        if (usernameEditText != null) {
            usernameEditText.addTextChangedListener(new SignUpGNotesTextWatcher(this));
            usernameEditText.requestFocus();
            // The username field gets focus, and the keyboard opens after a 100 ms delay.
            ViewUtils.showKeyboardDelayed(usernameEditText, 100L);
        }
        EditText passwordEditText = passwordLayout.getEditText();
        if (passwordEditText != null) {
            passwordEditText.addTextChangedListener(new SignUpGNotesLineWatcher(this, passwordEditText));
        }

        Toolbar toolbar = (Toolbar) rootView.findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.btn_account_sign_up);
        toolbar.setNavigationOnClickListener(new SignUpGNotesBackListener(this));

        // Created only after the views are wired, then given the email from the arguments.
        presenter = new SignUpPresenter(this);
        String domain = getArguments().getString("domain");
        presenter.setEmail(domain);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-checks the fields on every resume so the button matches any text already present.
        updateSignUpButton();
    }

    @Override
    public void onDestroyView() {
        // Hides the keyboard and cancels any sign-up still running before the views go away.
        ViewUtils.hideKeyboard(passwordLayout.getEditText());
        presenter.cancelSignUp();

        super.onDestroyView();
    }

    final void updateSignUpButton() {
        // Both fields must have text: a filled username with an empty password leaves the button
        // unclickable.
        if (!TextUtils.isEmpty(usernameLayout.getEditText().getText())
                && !TextUtils.isEmpty(passwordLayout.getEditText().getText())) {
            setButtonEnabled(signUpButton, true);
        } else {
            setButtonEnabled(signUpButton, false);
        }
    }

    /**
     * Changes only clickability and text colour; setEnabled is never called.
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
        // Only the sign-up button is handled, and the keyboard is hidden before the presenter
        // call.
        switch (view.getId()) {
            case R.id.btn_sign_up:
                ViewUtils.hideKeyboard(passwordLayout.getEditText());
                presenter.signUp();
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
        setButtonEnabled(signUpButton, false);
    }

    @Override
    public final void refresh() {
        setButtonEnabled(signUpButton, true);
    }
}
