/*
 * Runs the sign-in and sign-up screen for the app's own server account. One layout serves both
 * modes: the "actionTypeSignUp" extra switches hints, texts and title, and startSignUp reopens
 * this activity in that mode with the typed user name, password and invitation code. login and
 * registerAccount first call validateInputs, which copies the cleaned fields into the username and
 * password caches. They then show the progress bar and start a task from AccountInfo whose
 * callback object reports back. The inProgress flag survives recreation through saved state, and
 * onLoginSuccess replaces the stored account, notifies the application and opens
 * AccountSuccessActivity.
 */
package org.quadarix.gnotes;

import org.quadarix.gnotes.util.ThemeHelper;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockActivity;
import com.flurry.android.FlurryAgent;
import com.google.analytics.tracking.android.EasyTracker;

import java.util.regex.Pattern;

import org.quadarix.gnotes.account.AccountCallback;
import org.quadarix.gnotes.account.AccountInfo;
import org.quadarix.gnotes.account.LinkCallback;
import org.quadarix.gnotes.account.LoginTask;
import org.quadarix.gnotes.account.RegisterTask;
import org.quadarix.gnotes.account.ServerLinkTask;
import org.quadarix.gnotes.actionbar.ActionBarHelper;
import org.quadarix.gnotes.analytics.Logger;
import org.quadarix.gnotes.analytics.Tracker;
import org.quadarix.gnotes.theme.ThemeManager;
import org.quadarix.gnotes.util.StringUtils;
import org.quadarix.widget.GNotesDialog;

/**
 * Fields used by the listener and callback classes are package-private so those classes, each
 * built with this activity, can reach them.
 */
public class AccountSbjLoginActivity extends SherlockActivity {

    GNotesApplication application;
    AccountInfo accountService;
    private ThemeManager dataManager;
    LoginTask loginTask;
    private RegisterTask registerTask;

    ServerLinkTask serverLinkTask;

    private View accountEditLayout; // 账户输入区
    View warningLayout; // 错误提示栏
    EditText usernameEdit; // 帐户
    EditText passwordEdit; // 密码
    ProgressBar progressBar; // 进度提示
    ImageView warningImage; // 错误提示图片
    TextView warningText; // 错误提示内容
    TextView registerLink; // 注册链接
    private TextView registerRemindText; // 注册名要求提示
    TextView forgetPasswordLink; // 忘记密码链接
    Button confirmButton; // 确定按钮
    private CheckBox showPasswordCheckBox; // 显示账密码
    private ActionBarHelper actionBarHelper;

    /**
     * Each callback is created once per activity and passed to every task of its kind that this
     * activity starts.
     */
    AccountCallback loginCallback = new SbjLoginCallback(this);

    LinkCallback linkCallback = new SbjLinkCallback(this);

    private AccountCallback registerCallback = new SbjRegisterCallback(this);

    /**
     * flag of authentication in progress.
     */
    boolean inProgress = false;

    /**
     * user name cache.
     */
    String username = null;
    /**
     * password cache.
     */
    String password = null;
    /**
     * screen status.
     */
    boolean isLandscape = false;

    int authType = 1;

    /**
     * Set from the "actionTypeSignUp" extra. It decides the layout mode and makes validateInputs
     * require an invitation code.
     */
    boolean isSignUp = false;

    /**
     * Comes only from the launching intent and may be null; in sign-up mode a null or empty code
     * fails validation.
     */
    private String invitationCode = null;

    // Flurry log tag, use class name as tag
    private String logTag = AccountSbjLoginActivity.class.getName();

    /**
     * Drops the in-progress flag so a later save of state no longer restores the waiting display.
     */
    static void clearProgressFlag(AccountSbjLoginActivity activity) {
        activity.inProgress = false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        // These extras carry the pre-filled values for sign-up mode; in login mode the fields are
        // blanked below regardless.
        isSignUp = intent.getBooleanExtra("actionTypeSignUp", false);
        invitationCode = intent.getStringExtra("invitationCode");
        username = intent.getStringExtra("username");
        password = intent.getStringExtra("password");

        application = (GNotesApplication) getApplicationContext();
        accountService = application.getAccountInfo();
        dataManager = new ThemeManager(application);

        // The theme is applied before setContentView so the inflated views use it.
        dataManager.applyTheme(this);
        setContentView(R.layout.account_sbj_authen);

        actionBarHelper = new ActionBarHelper(this);
        actionBarHelper.attach(getSupportActionBar());
        actionBarHelper.setHomeClickListener(new SbjLoginHomeClickListener(this));
        actionBarHelper.setTitle(R.string.title_account_gnotes);

        accountEditLayout = findViewById(R.id.account_authen_edit_layout);
        registerRemindText = (TextView) findViewById(R.id.register_remind_text);
        usernameEdit = (EditText) findViewById(R.id.account_authen_edit_username);
        passwordEdit = (EditText) findViewById(R.id.account_authen_edit_password);
        progressBar = (ProgressBar) findViewById(R.id.account_authen_progress);
        warningImage = (ImageView) findViewById(R.id.account_authen_warning_image);
        warningText = (TextView) findViewById(R.id.account_authen_warning_text);
        warningLayout = findViewById(R.id.account_authen_warning_layout);
        forgetPasswordLink = (TextView) findViewById(R.id.forget_password_link);
        forgetPasswordLink.setOnClickListener(new SbjLoginClickListener(this));
        showPasswordCheckBox = (CheckBox) findViewById(R.id.login_show_pwd);
        registerLink = (TextView) findViewById(R.id.register_link);
        registerLink.setOnClickListener(new SbjLoginClickListener(this));
        confirmButton = (Button) findViewById(R.id.account_index_btn_confirm);
        confirmButton.setOnClickListener(new SbjLoginClickListener(this));

        showPasswordCheckBox.setOnCheckedChangeListener(new ShowPasswordCheckedListener(this));
        passwordEdit.setOnFocusChangeListener(new SbjPasswordFocusListener(this));

        usernameEdit.setOnFocusChangeListener(new SbjUsernameFocusListener(this));

        // confirm button clickable only when both of name and password fields
        // have values in the SBJ login page .
        passwordEdit.addTextChangedListener(new SbjPasswordWatcher(this));

        // Sign-up mode shows the name requirements, hides the register and forgot-password links,
        // and pre-fills both fields from the extras.
        if (isSignUp) {
            registerRemindText.setVisibility(View.VISIBLE);
            registerLink.setVisibility(View.GONE);
            warningLayout.setVisibility(View.GONE);
            accountEditLayout.setVisibility(View.VISIBLE);
            forgetPasswordLink.setVisibility(View.GONE);
            usernameEdit.setHint(R.string.ui_register_username_label);
            passwordEdit.setHint(R.string.ui_register_password_label);
            usernameEdit.setText(username);
            passwordEdit.setText(password);
            confirmButton.setText(R.string.btn_account_sign_up);
            actionBarHelper.setTitle(R.string.register_gnotes_title);
        } else {
            // Login mode blanks both fields and shows the forgot-password link.
            warningLayout.setVisibility(View.GONE);
            registerRemindText.setVisibility(View.GONE);
            accountEditLayout.setVisibility(View.VISIBLE);
            forgetPasswordLink.setVisibility(View.VISIBLE);
            usernameEdit.setHint(R.string.ui_login_username_label);
            passwordEdit.setHint(R.string.ui_password_label);
            usernameEdit.setText("");
            passwordEdit.setText("");
            confirmButton.setText(R.string.btn_confirm_server);
        }

        /* check login status. */
        if (savedInstanceState != null
                && savedInstanceState.getBoolean("Progress_state")) {
            // Restored from the "Progress_state" flag written by onSaveInstanceState: the spinner
            // and wait text are shown and the confirm button is disabled.
            progressBar.setVisibility(View.VISIBLE);
            warningImage.setVisibility(View.GONE);
            warningText.setVisibility(View.VISIBLE);
            warningText.setText(R.string.auth_wait);
            confirmButton.setEnabled(false);

        }
        Configuration config = getResources().getConfiguration();
        // Any orientation other than portrait, including an undefined one, counts as landscape.
        if (config.orientation == Configuration.ORIENTATION_PORTRAIT) {
            isLandscape = false;
        } else {
            isLandscape = true;
        }
    }

    /**
     * set password visibility.
     * 
     * @param visible
     *            whether the flag for check box to show password is visible.
     * @param toBeSetVisibility
     *            the {@link EditText} to be set visibility.
     */
    public static void setPasswordVisibility(boolean visible, EditText toBeSetVisibility) {

        // Both branches set a monospace face, so toggling changes only whether characters are
        // masked, not the font.
        if (visible) {
            toBeSetVisibility.setInputType(EditorInfo.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD
                    | EditorInfo.TYPE_CLASS_TEXT);
            toBeSetVisibility.setTypeface(Typeface.MONOSPACE);
        } else {
            toBeSetVisibility.setInputType(EditorInfo.TYPE_CLASS_TEXT
                    | EditorInfo.TYPE_TEXT_VARIATION_PASSWORD);
            toBeSetVisibility.setTypeface(Typeface.MONOSPACE);
        }
        // Puts the caret after the last character; null text gives position 0.
        toBeSetVisibility.setSelection(toBeSetVisibility.getText() == null ? 0 : toBeSetVisibility
                .getText()
                .length());
    }

    /**
     * inProgress is set first so a save during the task keeps the waiting state. Then the linking
     * message shows, confirm is disabled, and a server link task starts whose outcome reaches
     * linkCallback.
     */
    static void startServerLink(AccountSbjLoginActivity activity) {
        activity.inProgress = true;
        activity.warningLayout.setVisibility(View.VISIBLE);
        activity.progressBar.setVisibility(View.VISIBLE);
        activity.warningImage.setVisibility(View.GONE);
        activity.warningText.setVisibility(View.VISIBLE);
        activity.warningText.setText(R.string.sbj_Linking_server);
        activity.confirmButton.setEnabled(false);
        activity.serverLinkTask = activity.accountService.createServerLinkTask(activity.linkCallback);
        activity.serverLinkTask.execute(new String[0]);
    }

    /**
     * open the forget password page.
	 */
	public final void openForgetPasswordPage() {
		// The base link depends on the edition, and the user name, lowercased and trimmed, is
		// appended to it. An empty field leaves the base link unchanged.
		String forgetPwdHost = getString(accountService.isSbjEdition() ? R.string.forget_password_link_sbj
				: R.string.forget_password_link_gnotes);
		String nameStr = usernameEdit.getText().toString();
        String name = StringUtils.isEmpty(nameStr) ? "" : nameStr.toLowerCase().trim();
		Uri uri = Uri.parse(forgetPwdHost + name);
		// The page opens in whatever app handles ACTION_VIEW for that URI.
		Intent it = new Intent(Intent.ACTION_VIEW, uri);
		startActivity(it);
	}

    /**
     * Opens a new instance of this activity in sign-up mode; onCreate reads all four extras back.
     * The name is lowercased and trimmed the same way validateInputs does it, and the password is
     * passed exactly as typed.
     */
    static void startSignUp(AccountSbjLoginActivity activity, String invitationCode) {
        Intent intent = new Intent(activity, AccountSbjLoginActivity.class);
        intent.putExtra("actionTypeSignUp", true);
        intent.putExtra("invitationCode", invitationCode);
        intent.putExtra("username", activity.usernameEdit.getText().toString().toLowerCase().trim());
        intent.putExtra("password", activity.passwordEdit.getText().toString());
        activity.startActivity(intent);
    }

    /**
     * The message text depends on the edition. The positive button goes to FollowClickListener and
     * the negative button has no listener.
     */
    static void showNoInvitationCodeDialog(AccountSbjLoginActivity activity) {
        GNotesDialog dialog = new GNotesDialog(activity, ThemeHelper.getDefaultThemeRes());
        dialog.setTitle(R.string.register_failed);
        dialog.setMessage(activity.accountService.isSbjEdition() ? R.string.dialog_no_invatecode_message_sbj
                : R.string.dialog_no_invatecode_message_gnotes);
        dialog.setPositiveButton(R.string.g_follow, new FollowClickListener(activity));
        dialog.setNegativeButton(R.string.cancel, null);
        dialog.show();
    }

    /**
     * Hides the keyboard first, then validateInputs fills the username and password caches that
     * the login task is built from. Invalid input produces only a toast.
     */
    static void login(AccountSbjLoginActivity activity) {
        activity.hideKeyboard();
        if (activity.validateInputs()) {
            activity.inProgress = true;
            activity.warningLayout.setVisibility(View.VISIBLE);
            activity.progressBar.setVisibility(View.VISIBLE);
            activity.warningImage.setVisibility(View.GONE);
            activity.warningText.setVisibility(View.VISIBLE);
            activity.warningText.setText(R.string.server_step_second);
            // Disabling confirm keeps a second tap from starting another task while this one runs.
            activity.confirmButton.setEnabled(false);
            activity.loginTask = activity.accountService.createLoginTask(activity.username, activity.password,
                    activity.loginCallback);
            activity.loginTask.execute(new String[0]);
        }
    }

    /**
     * Same sequence as login, but with the registering message, the invitation code from the
     * launching intent, and registerCallback.
     */
    public final void registerAccount() {
        hideKeyboard();
        if (true == validateInputs()) {
            inProgress = true;
            warningLayout.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.VISIBLE);
            warningImage.setVisibility(View.GONE);
            warningText.setVisibility(View.VISIBLE);
            warningText.setText(R.string.sbj_registing);
            confirmButton.setEnabled(false);

            registerTask = accountService.createRegisterTask(username, password, invitationCode, registerCallback);
            registerTask.execute();
        }
    }

    // Appends the Gmail domain when the user name contains no '@'.
    static void appendGmailDomain(AccountSbjLoginActivity activity) {
        // An empty field becomes just the suffix, and a name that already contains '@' anywhere is
        // left unchanged.
        int hasAt = 0;
        String name = activity.usernameEdit.getText().toString();
        char[] chars = name.toCharArray();
        for (char ch : chars) {
            if ('@' == ch) {
                hasAt = 1;
                break;
            }
        }
        if (hasAt == 0) {
            activity.usernameEdit.setText(name + "@gmail.com");
        }
    }

    /**
     * validate input, display toast when wrong and show feedback information to
     * user.
     * 
     * @return if the input correct.
     */
    final boolean validateInputs() {
        // Checks run in a fixed order and only the first failure is shown as a toast: network,
        // empty fields, email form or length, password length, and in sign-up mode the invitation
        // code.
        boolean validateResult = true;
        // The caches are overwritten on every call, even when validation fails, and login and
        // registerAccount read them afterwards.
        username = usernameEdit.getText().toString().toLowerCase().trim();
        password = passwordEdit.getText().toString();

        // check network connection, if no, display Toast message
        ConnectivityManager connManager = (ConnectivityManager) this
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = connManager.getActiveNetworkInfo();
        // No active network, or one reported unavailable, fails validation before the fields are
        // examined.
        boolean availableNetwork = (netInfo != null && netInfo.isAvailable());

        if (!availableNetwork) {
            showToast(getResources().getString(R.string.login_netwrok_unable)
                    .toString());
            validateResult = false;
        } else if (StringUtils.isEmpty(username) || StringUtils.isEmpty(password)) {
            showToast(
                    getResources().getString(R.string.login_no_unorpsw)
                            .toString());
            validateResult = false;
        } else if (!Pattern.compile("\\w+([-+.]\\w+)*@\\w+([-.]\\w+)*\\.\\w+([-.]\\w+)*")
                .matcher(username)
                .matches()
                || username.length() > 31) {
            // Uses the same pattern as the other email check, and a name longer than 31 characters
            // fails even when it matches: 31 passes and 32 fails.
            showToast(getResources().getString(R.string.login_email_incorrect)
                    .toString());
            validateResult = false;
        } else if (password.length() < 6 || password.length() > 20) {
            // Password length must be 6 to 20 inclusive: 5 characters fail, 6 and 20 pass, 21
            // fail.
            showToast(getResources().getString(R.string.login_password_incorrect)
                    .toString());
            validateResult = false;
        } else {
            // Reached only when every other check passed; in login mode the invitation code is not
            // checked.
            if (isSignUp && StringUtils.isEmpty(invitationCode)) {
                showToast(getResources().getString(R.string.query_invitation_code_failed)
                        .toString());
                validateResult = false;
            }
        }
        return validateResult;
    }

    /*
     * (non-Javadoc)
     * 
     * @see android.app.Activity#onKeyDown(int, android.view.KeyEvent)
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // If a login task exists and is not cancelled, back cancels it without interrupting its
        // running thread and consumes the key. A second press sees isCancelled true and falls
        // through, and a registration task is handled the same way.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            if (loginTask != null && !loginTask.isCancelled()) {
                /* cancel the login task when key BACK pressed. */
                loginTask.cancel(false);
                return true;
            } else if (registerTask != null && !registerTask.isCancelled()) {
                registerTask.cancel(false);
                return true;
            } else {
                // Finishing applies the slide-out transition only when animations are enabled, and
                // the key still goes to the superclass.
                finish();
				if (GNotesApplication.isAnimationEnabled()) {
					overridePendingTransition(R.anim.left_in, R.anim.right_out);
				}
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Stored under the key that onCreate reads to restore the waiting display.
        outState.putBoolean("Progress_state", inProgress);
        super.onSaveInstanceState(outState);
    }

    /*****************************************************************************/
    /***************** Overriding methods related to flurry **********************/
    /*****************************************************************************/

    @Override
    protected void onStart() {
        super.onStart();
        EasyTracker.getInstance()
                .activityStart(this);

        try {
            // A failure to start the analytics session is logged and does not stop the screen from
            // starting.
            Tracker.startSession(this);
        } catch (Exception ex) {
            Logger.error(logTag, ex.toString(), ex);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        EasyTracker.getInstance()
                .activityStop(this);
        // Stop the analytics tracking
        FlurryAgent.onEndSession(this);
    }

    @Override
    public void onConfigurationChanged(Configuration config) {
        // Uses the same rule as onCreate: anything other than portrait sets isLandscape.
        if (config.orientation == Configuration.ORIENTATION_PORTRAIT) {
            isLandscape = false;
        } else {
            isLandscape = true;
        }
        super.onConfigurationChanged(config);
    }

    final void showToast(String msg) {
        // Shown with the application context and the long duration.
        Toast toast = Toast.makeText(application, msg, Toast.LENGTH_LONG);
        toast.show();
    }

    static void showUpgradeNeeded(AccountSbjLoginActivity activity) {
        Intent intent = new Intent(activity, UpgradeNeedDialogActivity.class);
        // NEW_TASK allows the start from this context in a new task, and SINGLE_TOP reuses the
        // dialog activity if it is already on top.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        activity.startActivity(intent);
    }

    final void hideKeyboard() {
        InputMethodManager inputManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        // The password field's window token identifies the window whose soft keyboard is closed; 0
        // passes no flags.
        inputManager.hideSoftInputFromWindow(passwordEdit.getWindowToken(), 0);
    }

    /**
     * Called when the login task succeeds, with the server's token and user id.
     */
    static void onLoginSuccess(AccountSbjLoginActivity activity, String token, String userId) {
        // Drop the data of the previously bound account before switching.
        if (activity.accountService.hasAccount()) {
            activity.application.removeAccountData(activity.accountService.getAccount().id);
        }
        // The order matters. The session is cleared and the account marked signed out before the
        // credentials, the token and account type 3 are stored, and only then is it signed in with
        // the new user id and the application notified.
        GNotesApplication.clearSession();
        activity.accountService.setLoggedIn(false, null);
        activity.accountService.setUsername(activity.username);
        activity.accountService.setPassword(activity.password);
        activity.accountService.setTokens(token, "");
        activity.accountService.setAccountType(3);
        activity.accountService.setLoggedIn(true, userId);
        activity.application.onAccountChanged();
        // Progress and feedback are cleared before leaving, so no waiting state is left behind.
        activity.inProgress = false;
        activity.warningLayout.setVisibility(View.GONE);
        activity.progressBar.setVisibility(View.GONE);
        activity.warningText.setVisibility(View.GONE);
        Intent intent = new Intent(activity, AccountSuccessActivity.class);
        // CLEAR_TOP removes activities above an existing success screen, the "finishAuthAccount"
        // extra is passed to it, and this activity then finishes.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("finishAuthAccount", true);
        activity.startActivity(intent);
        activity.finish();
    }
}
