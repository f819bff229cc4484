/*
 * Wraps an account manager's access token. Reads pass straight through; updates are written only
 * when the new token is non-empty and differs from the current one, so null, empty or repeated
 * values are ignored.
 */
package org.quadarix.gnotes.sync;

import android.text.TextUtils;

import org.quadarix.gnotes.account.AccountManager2;

public class TokenManager {
    private AccountManager2 accountManager;

    public TokenManager(AccountManager2 accountManager) {
        this.accountManager = accountManager;
    }

    public String getToken() {
        return accountManager.getAccessToken();
    }

    public void updateToken(String newToken) {
        if (!TextUtils.isEmpty(newToken) && !TextUtils.equals(getToken(), newToken)) {
            accountManager.updateAccessToken(newToken);
        }
    }
}
