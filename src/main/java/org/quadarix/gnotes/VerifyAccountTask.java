/*
 * Checks the entered password in the background and reports the outcome to a SignCallback.
 * onPreExecute signals the start. doInBackground asks ImapStoreClient to verify the activity's
 * user name together with the password text. onPostExecute calls onFinish and then onResult with
 * either RESULT_OK or code 3. A null callback is allowed and simply receives no calls.
 */
package org.quadarix.gnotes;

import android.app.Activity;
import android.content.Context;

import com.fsck.k9.c.o;

import org.quadarix.gnotes.account.SignCallback;
import org.quadarix.gnotes.async.SimpleAsyncTask;
import org.quadarix.gnotes.sync.client.ImapStoreClient;
import org.quadarix.gnotes.sync.entity.SignUserResult;

final class VerifyAccountTask extends SimpleAsyncTask {

    private Context context;
    final RetrieveAuthDialogActivity activity;

    private SignCallback callback;

    VerifyAccountTask(RetrieveAuthDialogActivity activity, Context context, SignCallback callback) {
        this.activity = activity;
        this.context = context;
        this.callback = callback;
    }

    @Override
    protected void onPreExecute() {
        if (callback != null) {
            callback.onStart();
        }
    }

    @Override
    protected Boolean doInBackground() {
        return verifyCredentials();
    }

    private Boolean verifyCredentials() {
        Boolean response = false;

        // A task cancelled before it runs skips the verification call entirely.
        if (isCancelled()) {
            return false;
        }

        try {
            ImapStoreClient client = new ImapStoreClient();
            // The password is read from the edit field at this moment rather than passed in, and
            // it is read again in onPostExecute.
            client.verifyAccount(context, activity.accountInfo.userName, activity.passwordEdit.getText()
                    .toString());
            response = true;
        } catch (o e) {
            response = false;
        }
        return response;
    }

    @Override
    protected void onPostExecute(Object result) {
        Boolean verified = (Boolean) result;
        // After a cancel the callback hears nothing, not even onFinish.
        if (callback != null && !isCancelled()) {
            callback.onFinish();
            // The SignUserResult passed here is freshly constructed, and the email and userCode
            // arguments are empty strings.
            callback.onResult(new SignUserResult(), verified ? Activity.RESULT_OK : 3, "",
                    activity.passwordEdit.getText().toString(), "");
        }
    }
}
