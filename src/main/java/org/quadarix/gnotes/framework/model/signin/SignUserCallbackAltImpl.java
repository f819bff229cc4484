/*
 * Applies a successful sign-in result to the app's account. saveSignedUser stops syncing and
 * clears the stored token of any sync account already present. It then loads new AccountParams
 * built from the email, password and domain plus the result's token and user id. Finally it stores
 * the result's pro data under the account id and rebuilds the sync manager. accountName is only
 * kept in memory through its getter and setter.
 */
package org.quadarix.gnotes.framework.model.signin;

import org.quadarix.gnotes.GNotesApplication;
import org.quadarix.gnotes.service.UserProStore;
import org.quadarix.gnotes.account.AccountManager2;
import org.quadarix.gnotes.account.AccountParams;
import org.quadarix.gnotes.sync.SyncService;
import org.quadarix.gnotes.sync.entity.SignUserResult;
import org.quadarix.gnotes.prefs.AppPreferences;

public final class SignUserCallbackAltImpl implements SignUserCallbackAlt {
    private String accountName;

    @Override
    public final void setAccountName(final String accountName) {
        this.accountName = accountName;
    }

    @Override
    public final String getAccountName() {
        return this.accountName;
    }

    @Override
    public final void saveSignedUser(final SignUserResult signUserResult, final String email,
            final String password, final String domain) {
        GNotesApplication.getInstance();
        // Syncing stops before any account data is changed.
        GNotesApplication.stopSyncing();
        final AccountManager2 account = GNotesApplication.getInstance().getAccount();
        if (account.hasSyncAccount()) {
            AppPreferences.getInstance().clearAccountToken(account.getCurrentUser().id);
        }
        final AccountParams accountParams = new AccountParams();
        accountParams.resetLoginType();
        accountParams.setEmail(email);
        accountParams.setPassword(password);
        accountParams.setAccessToken(signUserResult.getToken());
        accountParams.setSyncKey(signUserResult.getUserId());
        accountParams.setDomain(domain);
        account.loadAccountParams(accountParams);
        // getAccountId is read after loadAccountParams has run, and the sync manager is created
        // only after that.
        new UserProStore().saveUserPro(account.getAccountId(), signUserResult);
        SyncService.getInstance().createSyncManager();
    }
}
