/*
 * Validates sign-up input from the toolbar view and starts a SignUpTask, whose
 * SignUpCallbackHandler writes back into this presenter's package-visible progressDialog and
 * accountLoader. The checks run in order (network, empty fields, e-mail format, password length),
 * and only the first failure is shown as a toast. cancelSignUp interrupts the task, closes the
 * dialog and disposes of any migration helper.
 */
package org.quadarix.gnotes.framework.auth;

import android.text.TextUtils;
import android.widget.Toast;

import org.quadarix.gnotes.R;
import org.quadarix.gnotes.account.MigrationDialogHelper;
import org.quadarix.gnotes.account.SignUpTask;
import org.quadarix.gnotes.framework.model.signin.SignUserCallbackAlt;
import org.quadarix.gnotes.framework.model.signin.SignUserCallbackAltImpl;
import org.quadarix.gnotes.framework.view.toolbar.ToolbarView;
import org.quadarix.gnotes.util.CommonUtils;
import org.quadarix.widget.GNotesDialog;

public final class SignUpPresenter {
    /**
     * Supplies the account name given to SignUpTask; it is set through setEmail.
     */
    SignUserCallbackAlt model;
    ToolbarView view;
    GNotesDialog progressDialog;
    MigrationDialogHelper accountLoader;
    private SignUpTask signUpTask;

    public SignUpPresenter(ToolbarView v) {
        this.view = v;
        this.model = new SignUserCallbackAltImpl();
    }

    public final void setEmail(String email) {
        model.setAccountName(email);
    }

    public final void cancelSignUp() {
        if (this.signUpTask != null) {
            this.signUpTask.cancel(true);
        }
        // The dialog and the migration helper are released here whether or not a task was ever
        // started.
        dismissProgressDialog();
        if (this.accountLoader != null) {
            this.accountLoader.dispose();
        }
    }

    public final void signUp() {
        boolean pass = true;
        String email = view.getTitle();
        String password = view.getSubtitle();
        if (!CommonUtils.isNetworkAvailable(view.getHostActivity())) {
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
            // Each call replaces signUpTask, so cancelSignUp reaches only the most recent attempt.
            signUpTask = new SignUpTask(view.getTitle(), view.getSubtitle(),
                    model.getAccountName(), new SignUpCallbackHandler(this));
            signUpTask.execute();
        }
    }

    private void showToast(int message) {
        Toast.makeText(view.getHostActivity(), message, Toast.LENGTH_LONG).show();
    }

    final void dismissProgressDialog() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }
}
