/*
 * Runs a screen where the user must redraw the saved lock pattern before continuing. onCreate
 * builds the title bar and the pattern view, reads optional header and footer texts and flags from
 * the launching intent, and hands drawn patterns to a separate listener object. If no pattern is
 * saved, a fresh start closes at once with RESULT_OK. updateForState switches the texts and the
 * pattern view between three states. onResume re-enters the locked-out state whenever LockManager
 * still reports a lockout deadline, and onPause stops the countdown.
 */
package org.quadarix.gnotes.lock;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockActivity;
import com.google.analytics.tracking.android.EasyTracker;

import org.quadarix.gnotes.GNotesApplication;
import org.quadarix.gnotes.R;
import org.quadarix.widget.LockPatternView.DisplayMode;
import org.quadarix.widget.LinearLayoutWithDefaultTouchRecepient;
import org.quadarix.widget.LockManager;
import org.quadarix.widget.LockPatternView;
import org.quadarix.widget.LockPatternView.OnPatternListener;

public class ConfirmLockPattern extends SherlockActivity {
    TextView headerText;
    LockPatternView lockPatternView;
    LockManager lockHelper; // constructed in onCreate
    /**
     * Read from the saved-state bundle in onCreate and written back in onSaveInstanceState, so
     * recreating the activity (for example on rotation) keeps the count.
     */
    int numWrongAttempts;
    private CountDownTimer lockoutTimer;
    TextView footerText;
    private CharSequence header;
    private CharSequence footer;
    private CharSequence headerWrong;
    private CharSequence footerWrong;
    /**
     * When true, the back key sends the user to the home screen instead of closing this screen;
     * set from an intent extra and false by default.
     */
    boolean applicationLock = false;
    /**
     * Folder id passed by the caller, LockConstants.DEFAULT_FOLDER_ID when the extra is absent; it
     * stays null if the activity has no intent.
     */
    Long unlockFolderId;
    /**
     * Posted on the pattern view by postClearPatternRunnable; the same instance is reused so a
     * pending post can be removed.
     */
    Runnable clearPatternTask = new ClearPatternTask2(this);
    private GNotesApplication application;
    private TextView forgetSecurityView;

    private com.actionbarsherlock.app.ActionBar actionBar;

    private OnPatternListener patternCallback = new PatternListener(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        ((GNotesApplication) this.getApplicationContext()).getActivityHelper().prepareActivity(this);
        super.onCreate(savedInstanceState);
        lockHelper = new LockManager(this);
        setContentView(R.layout.confirm_lock_pattern);
        application = (GNotesApplication) this.getApplication();
        headerText = (TextView) findViewById(R.id.headerText);
        lockPatternView = (LockPatternView) findViewById(R.id.lockPattern);
        footerText = (TextView) findViewById(R.id.footerText);
        forgetSecurityView = (TextView) findViewById(R.id.forget_security);
        // The "forget security" link is shown and clickable only when the setting is on; otherwise
        // it takes no layout space.
        if (application.getSettings().isForgetSecurityEnabled()) {
            forgetSecurityView.setVisibility(View.VISIBLE);
            forgetSecurityView.setOnClickListener(new ForgetSecurityListener(
                    this));
        } else {
            forgetSecurityView.setVisibility(View.GONE);
        }
        // make it so unhandled touch events within the unlock screen go to the
        // lock pattern view.
        final LinearLayoutWithDefaultTouchRecepient topLayout = (LinearLayoutWithDefaultTouchRecepient) findViewById(R.id.topLayout);
        topLayout.setDefaultTouchRecepient(lockPatternView);
        Intent intent = this.getIntent();
        // Any text extra left null here makes updateForState fall back to the built-in string
        // resource for that slot.
        if (intent != null) {
            header = intent.getCharSequenceExtra("org.quadarix.gnote.header");
            footer = intent.getCharSequenceExtra("org.quadarix.gnote.footer");
            headerWrong = intent
                    .getCharSequenceExtra("org.quadarix.gnote.header_wrong");
            footerWrong = intent
                    .getCharSequenceExtra("org.quadarix.gnote.footer_wrong");
            applicationLock = intent.getBooleanExtra(
                    "org.quadarix.gnote.ConfirmLockPattern.application_lock",
                    false);
            unlockFolderId = intent.getLongExtra("unlock_folder_id",
                    LockConstants.DEFAULT_FOLDER_ID);
        }

        actionBar = this.getSupportActionBar();
        actionBar.setDisplayShowHomeEnabled(false);
        actionBar.setDisplayShowTitleEnabled(false);
        actionBar.setDisplayShowCustomEnabled(true);
        View addNewView = View.inflate(this, R.layout.title_bar_one_btn, null);
        View btnLeft = addNewView.findViewById(R.id.title_bar_btn_left);
        btnLeft.setOnClickListener(new BackButtonListener(this));
        TextView title = (TextView) addNewView.findViewById(R.id.title_bar_title);
        title.setText(R.string.lock_titlebar_confirm_title);
        actionBar.setCustomView(addNewView, new ActionBar.LayoutParams(
                ActionBar.LayoutParams.FILL_PARENT,
                ActionBar.LayoutParams.FILL_PARENT));

        lockPatternView.setTactileFeedbackEnabled(lockHelper.isTactileFeedbackEnabled());
        lockPatternView.setOnPatternListener(patternCallback);

        // Always starts in the unlock state; onResume may switch to LockedOut right after if a
        // lockout deadline is still pending.
        updateForState(LockState.NeedToUnlock);

        if (savedInstanceState != null) {
            numWrongAttempts = savedInstanceState.getInt("num_wrong_attempts");
        } else {

            // Only on a fresh start: with no saved pattern there is nothing to confirm, so the
            // caller gets RESULT_OK immediately. A recreated activity skips this check.
            if (!LockManager.savedPatternExists()) {
                setResult(Activity.RESULT_OK);
                finish();
            }

        }

    }

    @Override protected void onSaveInstanceState(Bundle outState) {
        outState.putInt("num_wrong_attempts", numWrongAttempts);
    }

    @Override protected void onPause() {
        super.onPause();

        // The timer is only stopped here; onResume builds a new one from the stored deadline, so
        // the lockout survives leaving and returning.
        if (lockoutTimer != null) {
            lockoutTimer.cancel();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            // A successful result for request code 1 also counts as confirmation and closes this
            // screen with RESULT_OK; other codes or results are ignored.
            case 1:
                if (resultCode == Activity.RESULT_OK) {
                    setResult(RESULT_OK);
                    finish();
                }
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && applicationLock) {
            goHome();
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }

    }

    /**
     * Marks the result as cancelled and opens the home screen without calling finish, so this
     * activity stays on its task's stack.
     */
    final void goHome() {
        setResult(Activity.RESULT_CANCELED);
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_HOME);
        this.startActivity(intent);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // if the user is currently locked out, enforce it.
        long deadline = lockHelper.getLockoutAttemptDeadline();
        // A deadline of 0 means no lockout is in force.
        if (deadline != 0) {
            startLockout(deadline);
        }
    }

    /**
     * Updates the header, footer and pattern view for the given state.
     */
    private void updateForState(LockState state) {
        switch (state) {
            case NeedToUnlock:
                if (header != null) {
                    headerText.setText(header);
                } else {
                    headerText.setText(R.string.lockpattern_need_to_unlock);
                }
                if (footer != null) {
                    footerText.setText(footer);
                } else {
                    footerText
                            .setText(R.string.lockpattern_need_to_unlock_footer);
                }
                lockPatternView.setEnabled(true);
                lockPatternView.enableInput();
                break;
            case NeedToUnlockWrong:
                if (headerWrong != null) {
                    headerText.setText(headerWrong);
                } else {
                    headerText
                            .setText(R.string.lockpattern_need_to_unlock_wrong);
                }
                if (footerWrong != null) {
                    footerText.setText(footerWrong);
                } else {
                    footerText
                            .setText(R.string.lockpattern_need_to_unlock_wrong_footer);
                }
                // Input stays enabled, so the user can try again at once while the last attempt is
                // shown in the Wrong display mode.
                lockPatternView.setDisplayMode(DisplayMode.Wrong);
                lockPatternView.setEnabled(true);
                lockPatternView.enableInput();
                break;
            case LockedOut:
                // Only the pattern view changes here; the header and footer keep whatever text the
                // previous state set.
                lockPatternView.clearPattern();
                lockPatternView.setEnabled(false);
                break;
        }
    }

    // Clears the drawn pattern two seconds from now.
    private void postClearPatternRunnable() {
        // Removing first means repeated calls restart the two-second delay instead of queuing
        // several clears.
        lockPatternView.removeCallbacks(clearPatternTask);
        lockPatternView.postDelayed(clearPatternTask, 2000L);
    }

    private void startLockout(long endElapsedRealtime) {
        updateForState(LockState.LockedOut);

        long elapsedRealtime = SystemClock.elapsedRealtime();

        // The deadline uses the SystemClock.elapsedRealtime clock, so wall-clock changes do not
        // shorten it. Example: a deadline of 125000 read at 95000 starts a 30000 ms timer.
        lockoutTimer = new LockoutTimer(this, endElapsedRealtime
                - elapsedRealtime).start();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Paired with activityStop in onStop, so analytics sees each visible period of the screen.
        EasyTracker.getInstance().activityStart(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        EasyTracker.getInstance().activityStop(this);
    }

}
