/*
 * Handles the callbacks of a SignUpTask for SignUpPresenter, following the sign-in handler but
 * without domain redirects. onStart goes back and shows the presenter's shared progress dialog,
 * and onFinish refreshes the view and dismisses it. onResult saves the new user on code -1, runs
 * device-limit handling on 2, and shows a registration error message for any other code. Success
 * also starts a migration check and sends analytics events tagged sign_up.
 */
package org.quadarix.gnotes.framework.auth;

import android.text.TextUtils;
import android.widget.Toast;

import org.quadarix.gnotes.R;
import org.quadarix.gnotes.account.MigrationDialogHelper;
import org.quadarix.gnotes.account.SignCallback;
import org.quadarix.gnotes.analytics.GoogleAnalyticsHelper;
import org.quadarix.gnotes.dialog.ProgressDialogBuilder;
import org.quadarix.gnotes.signin.SyncSuggestionManager;
import org.quadarix.gnotes.sync.entity.SignUserResult;
import org.quadarix.gnotes.util.ActivityUtils;

final class SignUpCallbackHandler implements SignCallback {
    final SignUpPresenter presenter;

    SignUpCallbackHandler(SignUpPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public final void onStart() {
        presenter.view.onBack();
        // The dialog is built once and kept on the presenter, so repeated attempts reuse it.
        if (presenter.progressDialog == null) {
            presenter.progressDialog = new ProgressDialogBuilder(
                    presenter.view.getHostActivity()).setMessage(presenter.view.getHostActivity()
                            .getString(R.string.please_wait)).getDialog();
        }
        if (!presenter.progressDialog.isShowing()) {
            presenter.progressDialog.show();
        }
    }

    @Override
    public final void onFinish() {
        presenter.view.refresh();
        presenter.dismissProgressDialog();
    }

    @Override
    public final void onResult(SignUserResult userResult, int resultCode, String account,
                               String password, String domain) {
        if (resultCode == -1) {
            presenter.model.saveSignedUser(userResult, account, password, domain);
            // The sync suggestion is marked handled only when the host intent carries
            // sign_in_third_part set to true.
            if (presenter.view.getHostActivity().getIntent().getBooleanExtra("sign_in_third_part",
                    false)) {
                SyncSuggestionManager.getInstance().markHandled();
            }
            // Stored on the presenter so that cancelSignUp can dispose of it.
            presenter.accountLoader = new MigrationDialogHelper();
            presenter.accountLoader.checkMigration(presenter.view.getHostActivity());
            String pro = presenter.view.getHostActivity().getIntent().getStringExtra("analytic_param_pro");
            if (!TextUtils.isEmpty(pro)) {
                GoogleAnalyticsHelper.sendEvent("pro", "sign_up", pro);
            }
            GoogleAnalyticsHelper.sendEvent("account", "gnotes", "sign_up");
        } else if (resultCode == 2) {
            ActivityUtils.handleDeviceLimit(presenter.view.getHostActivity());
        } else {
            // other codes index the localized error messages
            String[] errorMessages = presenter.view.getHostActivity().getResources()
                    .getStringArray(R.array.register_erro_content);
            // Indexes register_erro_content by the result code; for example, code 1 shows its
            // second entry, and codes -1 and 2 never reach this line.
            String errorMessage = errorMessages[resultCode];
            Toast.makeText(presenter.view.getHostActivity(), errorMessage, Toast.LENGTH_LONG).show();
        }
    }
}
