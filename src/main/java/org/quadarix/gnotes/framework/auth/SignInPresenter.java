package org.quadarix.gnotes.framework.auth;

import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.widget.Toast;

import org.quadarix.gnotes.GNotesApplication;
import org.quadarix.gnotes.R;
import org.quadarix.gnotes.account.AccountManager2;
import org.quadarix.gnotes.account.MigrationDialogHelper;
import org.quadarix.gnotes.account.SignInTask;
import org.quadarix.gnotes.framework.model.signin.SignUserCallback;
import org.quadarix.gnotes.framework.model.signin.SignUserCallbackImpl;
import org.quadarix.gnotes.framework.view.toolbar.ToolbarPresenter;
import org.quadarix.gnotes.util.ActivityUtils;
import org.quadarix.gnotes.util.CommonUtils;
import org.quadarix.widget.GNotesDialog;

/**
 * Drives sign-in to a hosted account using the toolbar title as the e-mail and the subtitle as the
 * password.
 */
public final class SignInPresenter {
    SignUserCallback model;
    ToolbarPresenter view;
    GNotesDialog progressDialog;
    MigrationDialogHelper accountLoader;

    private SignInTask signInTask;

    public SignInPresenter(ToolbarPresenter v) {
        this.view = v;
        this.model = new SignUserCallbackImpl();
    }

    public final void signIn() {
        boolean pass = true;
        String email = view.getTitle();
        String password = view.getSubtitle();
        if (!CommonUtils.isNetworkAvailable(view.getActivity())) {
            showToast(R.string.login_netwrok_unable);
            pass = false;
        } else if (TextUtils.isEmpty(email) || TextUtils.isEmpty(password)) {
            showToast(R.string.login_no_unorpsw);
            pass = false;
        } else if (!CommonUtils.isValidEmail(email)) {
            showToast(R.string.email_format_error);
            pass = false;
        } else if (password.length() < 6 || password.length() > 20) {
            showToast(R.string.login_password_incorrect);
            pass = false;
        }

        if (pass) {
            // The account name from the model selects the domain; the redirect handlers change it
            // before calling signIn again.
            this.signInTask = new SignInTask(view.getTitle(),
                    view.getSubtitle(), model.getAccountName(),
                    new SignInCallbackHandler(this));
            this.signInTask.start();
        }
    }

    private void showToast(int message) {
        Toast.makeText(view.getActivity(), message, Toast.LENGTH_LONG).show();
    }

    final void dismissProgressDialog() {
        if (this.progressDialog != null && this.progressDialog.isShowing()) {
            this.progressDialog.dismiss();
        }
    }

    /**
     * Stops the task, closes the dialog and disposes the migration helper created after a
     * successful sign-in.
     */
    public final void cancelSignIn() {
        if (this.signInTask != null) {
            this.signInTask.stop();
        }
        dismissProgressDialog();
        if (this.accountLoader != null) {
            this.accountLoader.dispose();
        }
    }

    public final void forgotPassword() {
        AccountManager2 account = GNotesApplication.getInstance().getAccount();
        String forgotPasswordUrl = view.getActivity()
                .getString(account.isSuibiji() ? R.string.forget_password_link_sbj :
                        R.string.forget_password_link_gnotes);
        String email = view.getTitle();
        // The e-mail is lower-cased and trimmed, then appended to the reset link; an empty title
        // gives the bare link.
        email = TextUtils.isEmpty(email) ? "" : email.toLowerCase().trim();
        Uri uri = Uri.parse(forgotPasswordUrl + email);
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        ActivityUtils.startActivitySafely(view.getActivity(), intent);
    }

    public final void setEmail(String email) {
        model.setAccountName(email);
    }
}
