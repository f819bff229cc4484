/*
 * Hosts the sign-in flow in one fragment slot, moving between an index screen, GMail sign-in,
 * GNotes sign-in and sign-up screens, and a GMail authorize screen. showFragment wires the index
 * and GMail sign-in fragments to listeners that either call showFragment again or start a
 * GMailLogin stored in gmailLogin. That login receives this activity's new intents and activity
 * results and is disposed in onDestroy. progressDialog is shared with GMailAuthCallback and
 * cleared through dismissProgressDialog.
 */
package org.quadarix.gnotes.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import org.quadarix.activities.CommonActivity;
import org.quadarix.gnotes.R;
import org.quadarix.gnotes.fragment.ActionCallback;
import org.quadarix.gnotes.fragment.GmailAuthorizeFragment;
import org.quadarix.gnotes.fragment.LoginIndexFragment;
import org.quadarix.gnotes.fragment.NameInputCallback;
import org.quadarix.gnotes.fragment.SignInGNotesFragment;
import org.quadarix.gnotes.fragment.SignInGmailFragment;
import org.quadarix.gnotes.fragment.SignUpGNotesFragment;
import org.quadarix.gnotes.util.SystemUtils;
import org.quadarix.gnotes.util.ThemeHelper;
import org.quadarix.gnotes.xoauth.gmail.GMailLogin;
import org.quadarix.widget.GNotesDialog;

public class LoginActivity extends CommonActivity {

    /**
     * Set by LoginGmailListener when GMail login starts; until then new intents and results skip
     * the GMail parsing.
     */
    GMailLogin gmailLogin;
    /**
     * Created and shown by GMailAuthCallback.onAuthStart, dismissed here.
     */
    GNotesDialog progressDialog;
    /**
     * Both listeners are built once per activity and reused for every new fragment instance.
     */
    private ActionCallback gmailListener = new LoginGmailListener(this);
    private NameInputCallback loginListener = new LoginFragmentListener(this);
    private Fragment currentFragment;

    @Override
    protected void onCreate(Bundle bundle) {
        ThemeHelper.applyTheme(this);
        // Theme and status bar color are applied before super.onCreate and setContentView.
        SystemUtils.setStatusBarColor(getWindow(), ThemeHelper.getInverseColorPrimaryDark(this));
        super.onCreate(bundle);
        setContentView(R.layout.activity_fragment_main);
        showFragment(LoginIndexFragment.newInstance());
    }

    @Override
    public void onBackPressed() {
        // The index screen leaves the activity; the three sign-in and sign-up screens go to a new
        // index, and the authorize screen goes back to GMail sign-in.
        if (currentFragment instanceof LoginIndexFragment) {
            super.onBackPressed();
        } else if (currentFragment instanceof SignInGmailFragment) {
            showFragment(LoginIndexFragment.newInstance());
        } else if (currentFragment instanceof SignInGNotesFragment) {
            showFragment(LoginIndexFragment.newInstance());
        } else if (currentFragment instanceof SignUpGNotesFragment) {
            showFragment(LoginIndexFragment.newInstance());
        } else if (currentFragment instanceof GmailAuthorizeFragment) {
            showFragment(SignInGmailFragment.newInstance());
        } else {
            super.onBackPressed();
        }

    }

    void showFragment(Fragment fragment) {
        // Recorded before the transaction so onBackPressed sees the fragment now being shown.
        currentFragment = fragment;
        if (fragment instanceof LoginIndexFragment) {
            LoginIndexFragment f = (LoginIndexFragment) fragment;
            f.setLoginListener(loginListener);
        } else if (fragment instanceof SignInGmailFragment) {
            SignInGmailFragment f = (SignInGmailFragment) fragment;
            f.setAuthCallback(gmailListener);
        }
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        ft.replace(R.id.fragment_placeholder, fragment);
        ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        if (!ft.isEmpty()) {
            // Committing with state loss allowed avoids an exception after the state is saved;
            // executePendingTransactions applies the replace immediately.
            ft.commitAllowingStateLoss();
            fm.executePendingTransactions();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        if (gmailLogin != null) {
            // The incoming intent is parsed with a null first argument and a fresh
            // GMailAuthCallback, before the default handling.
            gmailLogin.parseDataFromNewIntent(null, intent, new GMailAuthCallback(this));
        }
        super.onNewIntent(intent);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // When gmailLogin reports the result as handled, super is skipped.
        if (gmailLogin != null && gmailLogin.parseIntentResult(this, requestCode, resultCode, data)) {
            return;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onDestroy() {
        if (gmailLogin != null) {
            gmailLogin.dispose();
        }
        dismissProgressDialog();
        super.onDestroy();
    }

    final void dismissProgressDialog() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
            // Nulled only when it was showing; a hidden dialog keeps its reference, and
            // onAuthStart then builds a new one.
            progressDialog = null;
        }
    }

}
