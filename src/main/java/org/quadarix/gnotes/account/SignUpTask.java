/*
 * Registers a new notes-server account on a background thread and reports to a `SignCallback`.
 * `signUp` calls `HttpSyncClient.signUpGNotes` and sets `resultCode` from the outcome.
 * `onPostExecute` then hands the result, the code and the credentials to the listener. Cancelling
 * the task suppresses the finish and result callbacks but not `onStart`.
 */
package org.quadarix.gnotes.account;

import android.text.TextUtils;

import org.quadarix.gnotes.analytics.AppLog;
import org.quadarix.gnotes.analytics.GoogleAnalyticsHelper;
import org.quadarix.gnotes.async.SimpleAsyncTask;
import org.quadarix.gnotes.sync.client.HttpSyncClient;
import org.quadarix.gnotes.sync.entity.SignUserResult;
import org.quadarix.gnotes.sync.exception.AuthenticationErrorException;
import org.quadarix.gnotes.sync.exception.ClientNeedUpgradeException;
import org.quadarix.gnotes.sync.exception.NetworkException;
import org.quadarix.gnotes.sync.exception.UsernameExistException;

public class SignUpTask extends SimpleAsyncTask {

    private static final String TAG = SignUpTask.class.getSimpleName();
    private String username;
    private String password;
    private String secret;
    private SignCallback listener;
    /**
     * Starts at -1 and stays -1 on success. It becomes 3 for a null response, an empty token, an
     * authentication error or a network error, 1 for a duplicate username, and 2 when the client
     * must upgrade.
     */
    private int resultCode = -1;

    public SignUpTask(String userName, String password, String secret, SignCallback callback) {
        this.secret = secret;
        this.username = userName;
        this.password = password;
        this.listener = callback;
    }

    @Override
    protected void onPreExecute() {
        // Unlike `onPostExecute`, this does not check for cancellation.
        if (listener != null) {
            listener.onStart();
        }
    }

    @Override
    protected Object doInBackground() {
        return signUp();
    }

    @Override
    protected void onPostExecute(Object obj) {
        SignUserResult signUserResult = (SignUserResult) obj;
        // A cancelled task gets neither `onFinish` nor `onResult`, so the -1 left by an early
        // cancel return never reaches the listener.
        if (listener != null && !this.isCancelled()) {
            listener.onFinish();
            listener.onResult(signUserResult, resultCode, username, password, secret);
        }
    }

    private SignUserResult signUp() {

        // Cancelled before any request: returns null with `resultCode` still -1.
        if (this.isCancelled()) {
            return null;
        }

        SignUserResult result = null;
        try {
            HttpSyncClient syncClient = new HttpSyncClient();
            result = syncClient.signUpGNotes(username, password, secret);
            // A null response and a response without a token are both treated as failures with
            // code 3 and a null result.
            if (result == null) {
                result = null;
                resultCode = 3;
            } else if (TextUtils.isEmpty(result.getToken())) {
                AppLog.warn(TAG, "Register '" + username + "' failed : token is null");
                result = null;
                // 注册失败
                resultCode = 3;
            }
        } catch (UsernameExistException e) {
            AppLog.error(TAG, e.getMessage(), e);
            GoogleAnalyticsHelper.sendScreenView("SignUpWithGNotes.ErrorCode: USERNAME_DUPLICATE ");
            resultCode = 1;
        } catch (ClientNeedUpgradeException e) {
            AppLog.error(TAG, e.getMessage(), e);
            resultCode = 2;
            GoogleAnalyticsHelper.sendScreenView("SignUpWithGNotes.ErrorCode: VERSION_TIMEOUT ");
        } catch (AuthenticationErrorException e) {
            AppLog.error(TAG, e.getMessage(), e);
            GoogleAnalyticsHelper.sendScreenView("SignUpWithGNotes.ErrorCode: AuthenticationErrorException = " + e.getMessage());
            resultCode = 3;
        } catch (NetworkException e) {
            AppLog.error(TAG, e.getMessage(), e);
            GoogleAnalyticsHelper.sendScreenView("SignUpWithGNotes.ErrorCode: NetworkException = " + e.getMessage());
            resultCode = 3;
        }
        return result;
    }
}
