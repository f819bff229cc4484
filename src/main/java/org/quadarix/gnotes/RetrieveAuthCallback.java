/*
 * Receives the outcome of a password check started from RetrieveAuthDialogActivity. onFinish
 * closes the progress dialog that the password click listener opened. onResult then either clears
 * the activity's security state, or writes the password, tokens, session key, activation and pro
 * status into the account and rebuilds the sync manager. A failed check only shows a toast.
 */
package org.quadarix.gnotes;

import android.app.Activity;
import android.widget.Toast;

import org.quadarix.gnotes.account.SignCallback;
import org.quadarix.gnotes.account.AccountManager2;
import org.quadarix.gnotes.service.UserProStore;
import org.quadarix.gnotes.sync.SyncService;
import org.quadarix.gnotes.sync.entity.SignUserResult;

class RetrieveAuthCallback implements SignCallback {

    final RetrieveAuthDialogActivity activity;

    RetrieveAuthCallback(RetrieveAuthDialogActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onStart() {

    }

    @Override
    public void onFinish() {
        // The isShowing check keeps onFinish harmless if the progress dialog was already closed.
        if (activity.resetDialog.isShowing()) {
            activity.resetDialog.dismiss();
        }
    }

    @Override
    public void onResult(SignUserResult result, int resultCode, String email, String password,
            String userCode) {
        if (resultCode == Activity.RESULT_OK) {
            if (activity.clearSecurity) {
                RetrieveAuthDialogActivity.onClearSecurity(activity);
            } else {
                // createSyncManager runs last, after every account field and the pro status have
                // been written.
                AccountManager2 account = activity.app3.getAccount();
                account.setPassword(password);
                account.setTokens(result.getToken(), "");
                account.setSessionKey(result.getUserId());
                account.activateAccount(userCode);
                UserProStore userProStore = new UserProStore();
                userProStore.saveUserPro(account.getAccountId(), result);
                SyncService.getInstance().createSyncManager();
            }

            // The main dialog is dismissed only on success; after a failure it stays open.
            activity.dialog.dismiss();
        } else {
            Toast.makeText(activity, R.string.verify_failed, Toast.LENGTH_SHORT).show();
        }
    }
}
