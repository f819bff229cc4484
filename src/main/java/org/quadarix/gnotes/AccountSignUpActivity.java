/*
 * Runs the sign-up screen: it collects an email username and a password, checks them, and runs a
 * SignUpTask in the background that reports to signUpListener. Text watchers keep the sign-up
 * button in step with the two fields, and the button's click listener leads to attemptSignUp.
 * saveAccountAndSync then stores the new account, starts syncing and opens the account home. The
 * static helpers take the activity as a parameter and work on its package-private fields, so the
 * separate listener classes can share its state. The back key and onPause both cancel a running
 * task and hide the progress dialog.
 */
package org.quadarix.gnotes;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import org.quadarix.activities.BaseAcitivity;
import org.quadarix.gnotes.account.AccountHomeLauncher;
import org.quadarix.gnotes.account.AccountManager;
import org.quadarix.gnotes.account.DomainManager;
import org.quadarix.gnotes.account.SignUpListener;
import org.quadarix.gnotes.account.SignUpTask;
import org.quadarix.gnotes.account.UserAccount;
import org.quadarix.gnotes.actionbar.ActionBarBuilder;
import org.quadarix.gnotes.login.ThirdPartySignIn;
import org.quadarix.gnotes.sync.SyncService;
import org.quadarix.gnotes.sync.entity.SignUserResult;
import org.quadarix.gnotes.theme.ThemeHelper;
import org.quadarix.gnotes.utils.AppUtils;
import org.quadarix.gnotes.utils.CheckUtils;

public class AccountSignUpActivity extends BaseAcitivity {

    AccountManager accountManager;

    EditText usernameEditText;
    EditText passwordEditText;
    ImageView usernameClearView;

    Button signUpButton;

    SignUpTask signUpTask;
    ProgressDialog progressDialog;

    /**
     * Read from the "sign_in_third_part" intent extra in onCreate; when true, saveAccountAndSync
     * clears the ThirdPartySignIn state after saving the account.
     */
    boolean signInThirdPart = false;

    /**
     * Set in onCreate from the "DOMAIN" extra, or a fixed default while DomainManager is asked for
     * one; attemptSignUp reads whatever value it holds when the task is created.
     */
    String domain;

    private TextWatcher usernameWatcher = new UsernameWatcher(this);
    /**
     * The same listener instance is passed to every SignUpTask this screen starts.
     */
    SignUpListener signUpListener = new PasswordListener(this);
    private TextWatcher passwordWatcher = new PasswordWatcher(this);

    /**
     * Stores the newly registered account as the current one and starts syncing.
     */
    static void saveAccountAndSync(AccountSignUpActivity activity, SignUserResult result, String username,
            String password, String domain) {
        // The session is reset and any local account is closed before the new account is saved.
        // The current account is therefore still the local one when its id is read.
        GNotesApplication.resetSession();
        if (activity.accountManager.isLocalAccount()) {
            activity.app.closeAccount(activity.accountManager.getCurrentAccount().id);
        }
        UserAccount account = new UserAccount();
        account.initDefaults();
        account.setUsername(username);
        account.setPassword(password);
        // Token and user id come from the server result; the stored password is the raw text that
        // was entered.
        account.setToken(result.getToken());
        account.setUserId(result.getUserId());
        account.setDomain(domain);
        activity.accountManager.saveAccount(account);
        if (activity.signInThirdPart) {
            ThirdPartySignIn.getInstance().clear();
        }
        // The sync manager is created only after the account has been saved, and the home screen
        // is launched last.
        SyncService.getInstance().createSyncManager();
        new AccountHomeLauncher(activity).launch();
    }

    /**
     * Enables the sign up button only when both username and password are filled in.
     */
    static void updateSignUpButton(AccountSignUpActivity activity) {
        if (!TextUtils.isEmpty(activity.usernameEditText.getText())
                && !TextUtils.isEmpty(activity.passwordEditText.getText())) {
            activity.signUpButton.setEnabled(true);
            activity.signUpButton.setOnClickListener(new SignUpClickListener(activity));
        } else {
            activity.signUpButton.setEnabled(false);
        }
    }

    /**
     * Validates the input and starts the sign up task when it is valid.
     */
    static void attemptSignUp(AccountSignUpActivity activity) {
        boolean valid = false;
        activity.hideSoftKeyboard();
        Editable username = activity.usernameEditText.getText();
        Editable password = activity.passwordEditText.getText();
        // Checks run in this order: network, then empty fields, then email format, then a password
        // length of 6 to 20 inclusive. Only the first failure is shown as a toast. For example,
        // "abc12" has 5 characters and gives login_password_incorrect.
        if (!CheckUtils.isNetworkAvailable(activity)) {
            activity.showToast(activity.getString(R.string.login_netwrok_unable));
        } else if (!TextUtils.isEmpty(username) && !TextUtils.isEmpty(password)) {
            if (!CheckUtils.isValidEmail(username.toString())) {
                activity.showToast(activity.getString(R.string.email_format_error));
            } else if (password.length() >= 6 && password.length() <= 20) {
                valid = true;
            } else {
                activity.showToast(activity.getString(R.string.login_password_incorrect));
            }
        } else {
            activity.showToast(activity.getString(R.string.login_no_unorpsw));
        }
        if (valid) {
            // The reference is kept so the back key and onPause can cancel the task later.
            activity.signUpTask = new SignUpTask(username.toString(), password.toString(), activity.domain,
                    activity.signUpListener);
            activity.signUpTask.execute();
        }
    }

    /**
     * Creates the dialog once and reuses it afterwards; the isShowing check keeps repeated calls
     * from showing it a second time.
     */
    static void showProgressDialog(AccountSignUpActivity activity) {
        if (activity.progressDialog == null) {
            activity.progressDialog = new ProgressDialog(activity);
            activity.progressDialog.setMessage(activity.getString(R.string.please_wait));
        }
        if (!activity.progressDialog.isShowing()) {
            activity.progressDialog.show();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        new ThemeHelper(app);
        ThemeHelper.applyTheme(this);

        setContentView(R.layout.account_sign_up_layout);

        accountManager = app.getAccount();

        usernameClearView = (ImageView) findViewById(R.id.username_clear);
        usernameEditText = (EditText) findViewById(R.id.edit_username);
        passwordEditText = (EditText) findViewById(R.id.edit_password);
        signUpButton = (Button) findViewById(R.id.btn_sign_up);
        usernameEditText.setOnFocusChangeListener(new UsernameFocusListener(this));
        usernameEditText.addTextChangedListener(usernameWatcher);
        passwordEditText.addTextChangedListener(passwordWatcher);

        usernameClearView.setOnClickListener(new ClearClickListener(this));

        ActionBarBuilder actionBarBuilder = new ActionBarBuilder(this);
        actionBarBuilder.setActionBar(getSupportActionBar());
        actionBarBuilder.setCallback(new ActionBarCallback(this));
        actionBarBuilder.setTitle(R.string.register_gnotes_title);

        domain = getIntent().getStringExtra("DOMAIN");
        // An empty or missing extra falls back to the default, and the domain request is made only
        // in that case.
        if (TextUtils.isEmpty(domain)) {
            domain = "signup.example";
            DomainManager.getInstance().requestDomain(new DomainCallback(this));
        }

        signInThirdPart = getIntent().getBooleanExtra("sign_in_third_part", false);
        String username = getIntent().getStringExtra("USERNAME");
        // A username passed in prefills the field and moves focus to the password field.
        if (!TextUtils.isEmpty(username)) {
            this.usernameEditText.setText(username);
            passwordEditText.requestFocus();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean handled = true;
        switch (keyCode) {
        case KeyEvent.KEYCODE_BACK:
            // Only the first event of a held key is handled here. With no task, or a cancelled
            // one, the screen finishes. With any other task, including one that has already ended
            // but is still referenced, the first press cancels it and hides the dialog, and the
            // next press leaves.
            if (event.getRepeatCount() == 0) {
                if (signUpTask == null || signUpTask.isCancelled()) {
                    finish();

                    if (AppUtils.shouldAnimate()) {
                        overridePendingTransition(R.anim.left_in, R.anim.right_out);
                    }
                } else {
                    signUpTask.cancel(true);
                    dismissProgressDialog();
                }
            } else {
                // Auto-repeat events of a held back key go to the default handling.
                handled = super.onKeyDown(keyCode, event);
            }
            break;
        default:
            handled = super.onKeyDown(keyCode, event);
            break;
        }
        return handled;
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Any task ever created is cancelled on pause, so a sign-up does not keep running once the
        // screen leaves the foreground.
        if (signUpTask != null) {
            signUpTask.cancel(true);
            dismissProgressDialog();
        }
    }

    final void dismissProgressDialog() {
        if (null != progressDialog && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    final void hideSoftKeyboard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // The password field's window token is used; both fields share the same window.
        imm.hideSoftInputFromWindow(passwordEditText.getWindowToken(), 0);
    }

    final void showToast(String msg) {
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }
}
