/*
 * Handles the result of the SignInTask started by LoginManager. A result code of -1 stores the new
 * token, session key and subscription data, activates the account and creates the sync manager,
 * then reports success. Any other code reports failure. Either report is skipped when the
 * manager's listener is null.
 */
package org.quadarix.gnotes.account;

import org.quadarix.gnotes.service.UserProStore;
import org.quadarix.gnotes.sync.SyncService;
import org.quadarix.gnotes.sync.entity.SignUserResult;

final class SignInCallback implements SignCallback {
    final AccountManager2 account;
    final LoginManager manager;

    SignInCallback(LoginManager manager, AccountManager2 account) {
        this.manager = manager;
        this.account = account;
    }

    @Override
    public final void onStart() {
    }

    @Override
    public final void onFinish() {
    }

    @Override
    public final void onResult(SignUserResult result, int resultCode, String userName, String pwd, String serverDomain) {
        if (resultCode == -1) {
            this.account.setTokens(result.getToken(), "");
            this.account.setSessionKey(result.getUserId());
            this.account.activateAccount(serverDomain);
            new UserProStore().saveUserPro(this.account.getAccountId(), result);
            // Comes before onSuccess, so the listener runs only after the account is activated and
            // its data saved.
            SyncService.getInstance().createSyncManager();
            if (this.manager.listener != null) {
                this.manager.listener.onSuccess();
                return;
            }
            return;
        }
        if (this.manager.listener != null) {
            this.manager.listener.onFailure();
        }
    }
}
