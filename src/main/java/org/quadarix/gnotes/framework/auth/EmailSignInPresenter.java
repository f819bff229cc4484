/*
 * Validates an e-mail and password read from the toolbar host's title and subtitle, then starts an
 * EmailSignInTask that verifies the account in the background. The task shares this presenter's
 * progressDialog and calls back into showToast and dismissProgressDialog. The task creates the
 * dialog lazily, and it is torn down either when the task completes or through cancelSignIn.
 * Validation stops at the first failing check and shows a single toast for it.
 */
package org.quadarix.gnotes.framework.auth;

import android.text.TextUtils;
import android.widget.Toast;

import org.quadarix.gnotes.R;
import org.quadarix.gnotes.framework.view.toolbar.ToolbarHost;
import org.quadarix.gnotes.signin.SyncSuggestionManager;
import org.quadarix.gnotes.util.CommonUtils;
import org.quadarix.widget.GNotesDialog;

public class EmailSignInPresenter {
    static final String TAG = EmailSignInPresenter.class.getSimpleName();

    ToolbarHost view;
    private EmailSignInTask signInTask;
    /**
     * EmailSignInTask.onPreExecute creates this lazily and reuses it across attempts; it stays
     * null until the first sign-in starts.
     */
    GNotesDialog progressDialog;

    public EmailSignInPresenter(ToolbarHost v) {
        view = v;
    }

    public final void signIn() {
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
        }

        if (pass) {
            email = view.getTitle();
            password = view.getSubtitle();
            // When showSignInSuggestion returns true, the suggestion flow takes over for this
            // address and no sign-in task is created.
            if (SyncSuggestionManager.getInstance().showSignInSuggestion(view.getTitle(),
                    view.getHostActivity())) {
                return;
            }
            signInTask = new EmailSignInTask(this, email, password);
            signInTask.execute();
        }
    }

    final void showToast(int message) {
        Toast.makeText(view.getHostActivity(), message, Toast.LENGTH_SHORT).show();
    }

    final void dismissProgressDialog() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    public final void cancelSignIn() {
        if (signInTask != null) {
            signInTask.cancel(true);
        }
        dismissProgressDialog();
    }
}
