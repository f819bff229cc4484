/*
 * Receives the lifecycle of a SignInTask started by SignInPresenter. onStart navigates back and
 * shows the presenter's shared progress dialog, onFinish refreshes the view and dismisses the
 * dialog, and onResult branches on the result code. Code -1 persists the signed-in user, codes 4
 * and 5 open a domain redirect dialog whose listener retries sign-in, and 2 triggers device-limit
 * handling. Any other code selects a message from the login error array. All the state it touches
 * lives on the presenter.
 */
package org.quadarix.gnotes.framework.auth;

import android.text.TextUtils;
import android.widget.Toast;

import org.quadarix.gnotes.R;
import org.quadarix.gnotes.account.DomainRedirectDialogFragment;
import org.quadarix.gnotes.account.MigrationDialogHelper;
import org.quadarix.gnotes.account.SignCallback;
import org.quadarix.gnotes.analytics.GoogleAnalyticsHelper;
import org.quadarix.gnotes.dialog.ProgressDialogBuilder;
import org.quadarix.gnotes.signin.SyncSuggestionManager;
import org.quadarix.gnotes.sync.entity.SignUserResult;
import org.quadarix.gnotes.util.ActivityUtils;

final class SignInCallbackHandler implements SignCallback {
    final SignInPresenter presenter;

    SignInCallbackHandler(SignInPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public final void onStart() {
        presenter.view.onBack();
        // The dialog is built once per presenter; later attempts reuse it and show it only if it
        // is hidden.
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
        if (resultCode == 5) {
            // offer to sign in again on the suibiji.com domain
            DomainRedirectDialogFragment dialog = DomainRedirectDialogFragment
                    .newInstance(presenter.view.getHostActivity().getString(
                                    R.string.dialog_message_login_domain_in_error, account),
                            "suibiji.com");
            // Choosing the offered domain calls back into presenter.signIn with that value as the
            // account name, so a second SignInTask starts with the same title and subtitle.
            dialog.setListener(new SuibijiRedirectHandler(presenter));
            dialog.show(presenter.view.getHostActivity().getSupportFragmentManager(),
                    "DomainRedirectDialog");
        } else if (resultCode == 4) {
            // offer to sign in again on the gnotes.me domain
            DomainRedirectDialogFragment dialog = DomainRedirectDialogFragment.newInstance(
                    presenter.view.getHostActivity().getString(
                            R.string.dialog_message_login_domain_cn_error, account), "gnotes.me");
            dialog.setListener(new CnDomainRedirectHandler(presenter));
            dialog.show(presenter.view.getHostActivity().getSupportFragmentManager(),
                    "DomainRedirectDialog");
        } else if (resultCode == -1) {
            presenter.model.saveSignedUser(userResult, account, password, domain);
            // Only sign-ins launched with the sign_in_third_part extra set to true mark the sync
            // suggestion as handled.
            if (presenter.view.getHostActivity().getIntent().getBooleanExtra("sign_in_third_part",
                    false)) {
                SyncSuggestionManager.getInstance().markHandled();
            }
            // Kept on the presenter so that cancelSignIn can dispose of it.
            presenter.accountLoader = new MigrationDialogHelper();
            presenter.accountLoader.checkMigration(presenter.view.getHostActivity());
            String pro = presenter.view.getHostActivity().getIntent().getStringExtra("analytic_param_pro");
            if (!TextUtils.isEmpty(pro)) {
                GoogleAnalyticsHelper.sendEvent("pro", "sign_in", pro);
            }
            GoogleAnalyticsHelper.sendEvent("account", "gnotes", "sign_in");
        } else if (resultCode == 2) {
            ActivityUtils.handleDeviceLimit(presenter.view.getHostActivity());
        } else {
            // other codes index the localized error messages
            String[] errorMessages = presenter.view.getHostActivity().getResources()
                    .getStringArray(R.array.login_erro_content);
            // The result code is used directly as the array index; for example, code 3 shows the
            // fourth entry of login_erro_content.
            String errorMessage = errorMessages[resultCode];
            Toast.makeText(presenter.view.getHostActivity(), errorMessage, Toast.LENGTH_LONG).show();
        }
    }
}
