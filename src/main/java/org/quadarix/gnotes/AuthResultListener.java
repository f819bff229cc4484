/*
 * Reacts to the outcome of the re-login that UserUpgradeCallback.onError starts. After a success
 * it reloads the upgrade activity's account, but only if retry was requested; a failure is
 * ignored.
 */
package org.quadarix.gnotes;

import org.quadarix.gnotes.account.LoginListener;

class AuthResultListener implements LoginListener {
    final UserUpgradeCallback upgradeCallback;

    AuthResultListener(UserUpgradeCallback upgradeCallback) {
        this.upgradeCallback = upgradeCallback;
    }

    @Override
    public void onSuccess() {
        if (upgradeCallback.shouldRetry) {
            UserUpgradeActivity.reloadAccount(upgradeCallback.activity);
        }
    }

    @Override
    public void onFailure() {

    }
}
