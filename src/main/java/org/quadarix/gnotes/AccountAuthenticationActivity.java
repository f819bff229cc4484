/*
 * Drives sign-in to an email account through two pages in a ViewFlipper. One is an OAuth page that
 * opens a web authorization dialog. The other is a user-name and password page whose check runs in
 * an AccountAuthenticationTask. onCreate binds the views and picks the starting page from the
 * "account_type" intent extra, and static helpers that take the activity act on its
 * package-private fields for the listener, task and callback classes. The authenticating flag is
 * written to saved state so a recreated screen shows the waiting message again, and
 * onXoauthSuccess marks the account signed in, opens AccountSuccessActivity and finishes.
 */
package org.quadarix.gnotes;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.webkit.CookieSyncManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.actionbarsherlock.app.SherlockActivity;
import com.flurry.android.FlurryAgent;
import com.google.analytics.tracking.android.EasyTracker;

import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Pattern;

import org.quadarix.gnotes.account.AccountInfo;
import org.quadarix.gnotes.actionbar.ActionBarHelper;
import org.quadarix.gnotes.analytics.Logger;
import org.quadarix.gnotes.analytics.Tracker;
import org.quadarix.gnotes.auth.AuthConstants;
import org.quadarix.gnotes.remote.oauth.OAuthCallback;
import org.quadarix.gnotes.remote.oauth.OAuthDialog;
import org.quadarix.gnotes.theme.ThemeManager;
import org.quadarix.gnotes.util.DisplayUtils;
import org.quadarix.gnotes.util.StringUtils;
import org.scribe.builder.ServiceBuilder;
import org.scribe.builder.api.GoogleApi20;
import org.scribe.oauth.OAuthService;

/**
 * Views and flags are package-private so the separate listener, task and callback classes, each
 * built with this activity, can read and change them directly.
 */
public class AccountAuthenticationActivity extends SherlockActivity {

    GNotesApplication application;
    InputMethodManager inputMethodManager;
    AccountInfo accountHelper;
    private ThemeManager dataHelper;

    String logTag = AccountAuthenticationActivity.class.getName();

    /**
     * Page selector read from the "account_type" extra. 1 shows the first flipper page with the
     * OAuth tab underlined thick, and 2 shows the second page with the password tab underlined
     * thick. 1 is also the fallback when the extra is absent.
     */
    private int accountType = 1;

    /**
     * Set when the OAuth dialog is opened and cleared on success. onSaveInstanceState stores it
     * under "Progress_state" so onCreate can restore the waiting display after recreation.
     */
    boolean authenticating = false;

    // Fields for xoauth authentication
    OAuthService oauthService;
    /**
     * Kept in a field so onXoauthSuccess and onDestroy can dismiss it if it is still showing.
     */
    OAuthDialog authDialog;
    /**
     * Tab underline heights, both pinned to the bottom of their frame. The thick one (5 dp) marks
     * the selected tab and the thin one (2 dp) marks the other.
     */
    FrameLayout.LayoutParams thickLayoutParams;
    FrameLayout.LayoutParams thinLayoutParams;

    private View xoauthWarningLayout;
    boolean defaultFlag = true;

    // Views for xoauth authentication
    ViewFlipper authFlipper;
    View xoauthTab;
    View passwdTab;
    View xoauthTabBottom;
    View passwdTabBottom;
    ScrollView xoauthScrollView;
    ProgressBar xoauthProgress;
    ImageView xoauthWarningImage;
    TextView xoauthWarningText;
    Button xoauthConfirmButton;

    // Views for account authentication
    ScrollView accountScrollView;
    EditText usernameEdit;
    EditText passwordEdit;
    ProgressBar accountProgress;
    ImageView accountWarningImage;
    TextView accountWarningText;
    View accountWarningLayout;
    Button accountConfirmButton;

    protected AtomicInteger requestCounter = new AtomicInteger(0);

    /**
     * Built once at field initialization with this activity, so every dialog opened by startXoauth
     * reports to the same callback object.
     */
    OAuthCallback oauthCallback = new AccountOAuthCallback(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        application = (GNotesApplication) getApplicationContext();
        accountHelper = application.getAccountInfo();
        dataHelper = new ThemeManager(application);

        // The theme is applied before setContentView, because views inflated earlier would not
        // pick it up.
        dataHelper.applyTheme(this);
        setContentView(R.layout.account_authen);
        inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

        ActionBarHelper actionBarHelper = new ActionBarHelper(this);
        actionBarHelper.attach(getSupportActionBar());
        actionBarHelper.setHomeClickListener(new AuthenticationHomeClickListener(this));

        actionBarHelper.setTitle(R.string.account_email_title);

        authFlipper = (ViewFlipper) findViewById(R.id.account_authen_vf);
        xoauthTab = findViewById(R.id.account_authen_tab_xoauth);
        passwdTab = findViewById(R.id.account_authen_tab_passwd);
        xoauthTabBottom = findViewById(R.id.account_authen_tab_xoauth_bottom);
        passwdTabBottom = findViewById(R.id.account_authen_tab_passwd_bottom);

        xoauthTab.setOnClickListener(new AuthenticationTabClickListener(this));
        passwdTab.setOnClickListener(new AuthenticationTabClickListener(this));

        xoauthScrollView = (ScrollView) findViewById(R.id.xoauth_authen_scrollview);
        xoauthWarningLayout = findViewById(R.id.xoauth_authen_warning_layout);
        xoauthProgress = (ProgressBar) findViewById(R.id.xoauth_authen_progress);
        xoauthWarningImage = (ImageView) findViewById(R.id.xoauth_authen_warning_image);
        xoauthWarningText = (TextView) findViewById(R.id.xoauth_authen_warning_text);
        xoauthConfirmButton = (Button) findViewById(R.id.xoauth_authen_btn_confirm);

        xoauthConfirmButton.setOnClickListener(new AuthenticationConfirmClickListener(this));

        accountScrollView = (ScrollView) findViewById(R.id.account_authen_scrollview);
        usernameEdit = (EditText) findViewById(R.id.account_authen_edit_username);
        passwordEdit = (EditText) findViewById(R.id.account_authen_edit_password);
        passwordEdit.setOnFocusChangeListener(new AuthenticationPasswordFocusListener(this));
        passwordEdit.addTextChangedListener(new AuthenticationPasswordWatcher(this));
        accountProgress = (ProgressBar) findViewById(R.id.account_authen_progress);
        accountWarningImage = (ImageView) findViewById(R.id.account_authen_warning_image);
        accountWarningText = (TextView) findViewById(R.id.account_authen_warning_text);
        accountWarningLayout = findViewById(R.id.account_authen_warning_layout);
        accountConfirmButton = (Button) findViewById(R.id.account_authen_btn_confirm);
        accountConfirmButton.setOnClickListener(new AuthenticationConfirmClickListener(this));
        // The password page's confirm button starts out unclickable.
        accountConfirmButton.setClickable(false);

        thickLayoutParams = new FrameLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
                DisplayUtils.dpToPx(this, 5.0F));
        thickLayoutParams.gravity = Gravity.BOTTOM;
        thinLayoutParams = new FrameLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
                DisplayUtils.dpToPx(this, 2.0F));
        thinLayoutParams.gravity = Gravity.BOTTOM;

        Intent it = getIntent();
        // A missing extra yields 1, the OAuth page.
        accountType = it.getIntExtra("account_type", 1);

        // For any value other than 1 or 2, the flipper keeps its layout's default page and neither
        // underline is resized.
        switch (accountType) {
        case 1:
            authFlipper.setDisplayedChild(0);
            xoauthTabBottom.setLayoutParams(thickLayoutParams);
            passwdTabBottom.setLayoutParams(thinLayoutParams);
            break;

        case 2:
            authFlipper.setDisplayedChild(1);
            xoauthTabBottom.setLayoutParams(thinLayoutParams);
            passwdTabBottom.setLayoutParams(thickLayoutParams);
            break;

        default:
            break;
        }

        // After recreation during a sign-in, shows the spinner and wait text and disables the
        // OAuth confirm button, so the restored screen cannot start another dialog.
        if (savedInstanceState != null && savedInstanceState.getBoolean("Progress_state")) {
            accountProgress.setVisibility(View.VISIBLE);
            accountWarningImage.setVisibility(View.GONE);
            accountWarningText.setVisibility(View.VISIBLE);
            accountWarningText.setText(R.string.auth_wait);
            xoauthConfirmButton.setEnabled(false);
        }
    }

    /**
     * Runs the password check in a background task with an empty argument array; the task holds
     * this activity to report back to.
     */
    static void startAuthentication(AccountAuthenticationActivity activity) {
        new AccountAuthenticationTask(activity).execute(new String[0]);
    }

    /**
     * Returns false for an empty field without running the pattern. Otherwise the whole text must
     * match: word characters joined optionally by '-', '+' or '.', then '@', then a domain with at
     * least one '.' segment. A name with no dot after the '@' is rejected.
     */
    static boolean isValidEmail(AccountAuthenticationActivity activity) {
        String email = activity.usernameEdit.getText().toString();
        return !StringUtils.isEmpty(email)
                ? Pattern.compile("\\w+([-+.]\\w+)*@\\w+([-.]\\w+)*\\.\\w+([-.]\\w+)*").matcher(email).matches()
                : false;
    }

    // Appends the Gmail domain when the user name contains no '@'.
    static void appendGmailDomain(AccountAuthenticationActivity activity) {
        // hasAt works as a boolean flag, and the scan stops at the first '@'. Only when none is
        // found is the suffix added. An empty field becomes the bare suffix, and a name that
        // already holds '@' is left unchanged.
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
     * Flags the sign-in as running and disables the confirm button before the dialog opens, so a
     * repeat tap cannot open a second dialog.
     */
    static void startXoauth(AccountAuthenticationActivity activity) {
        activity.authenticating = true;
        activity.xoauthConfirmButton.setEnabled(false);
        // CookieSyncManager must exist before anything calls getInstance on it, so it is created
        // here ahead of the dialog's web page.
        CookieSyncManager.createInstance(activity);
        // The OAuth 2.0 service requests mail access plus the account's email address and names a
        // localhost callback. The authorization URL it produces is what the dialog loads.
        activity.oauthService = new ServiceBuilder().provider(GoogleApi20.class)
                .apiKey("YOUR_CLIENT_ID.apps.googleusercontent.com")
                .apiSecret("YOUR_CLIENT_SECRET").callback("https://localhost")
                .scope("https://mail.google.com/ https://www.googleapis.com/auth/userinfo.email").build();
        // OAuth 2.0 has no request token, so the empty-token constant fills that parameter.
        String authorizationUrl = activity.oauthService.getAuthorizationUrl(AuthConstants.EMPTY_TOKEN);
        // The stored username goes to the dialog together with the shared callback, which receives
        // the outcome.
        activity.authDialog = new OAuthDialog(activity, authorizationUrl, activity.accountHelper.getUsername(),
                activity.oauthCallback);
        activity.authDialog.show();
        // Scroll to the bottom so the progress area stays visible.
        View content = activity.xoauthScrollView.getChildAt(0);
        // Scrolling to the measured height of the scroll view's single child brings its bottom,
        // with the progress area, into view.
        activity.xoauthScrollView.scrollTo(0, content.getMeasuredHeight());
    }

    /**
     * Success path for OAuth. Marks the account signed in with a null user id, tells the
     * application the account changed, and clears the authenticating flag so saved state no longer
     * restores the waiting display.
     */
    static void onXoauthSuccess(AccountAuthenticationActivity activity) {
        activity.accountHelper.setLoggedIn(true, null);
        activity.application.onAccountChanged();
        activity.authenticating = false;
        activity.accountWarningLayout.setVisibility(View.GONE);
        // The success screen is started first; the dialog is dismissed and this activity finished
        // afterwards.
        activity.startActivity(new Intent(activity, AccountSuccessActivity.class));
        // Dismissing before finish keeps the dialog from outliving the activity's window.
        if (activity.authDialog != null && activity.authDialog.isShowing()) {
            activity.authDialog.dismiss();
        }
        activity.finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first press of a held back key finishes the screen, and the event still goes to
        // the superclass afterwards.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            if (GNotesApplication.isAnimationEnabled()) {
                overridePendingTransition(R.anim.left_in, R.anim.right_out);
            }
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Read back by onCreate under the same key.
        outState.putBoolean("Progress_state", authenticating);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onDestroy() {
        // A dialog still showing at destruction is dismissed so it does not stay attached to a
        // destroyed window.
        if (authDialog != null && authDialog.isShowing()) {
            authDialog.dismiss();
        }
        super.onDestroy();
    }

    /*****************************************************************************/
    /***************** Overriding methods related to flurry **********************/
    /*****************************************************************************/

    @Override
    protected void onStart() {
        super.onStart();
        EasyTracker.getInstance()
                .activityStart(this);

        // A failure to start the analytics session is logged and does not stop the screen from
        // starting.
        try {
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
}
