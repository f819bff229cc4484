/*
 * Runs a notes-server login on a background thread and reports it to a `SignCallback`. `signIn`
 * calls `HttpSyncClient.loginGNotes` and turns each outcome into `errorCode`. `onResult` then
 * passes the result, the code and the original credentials to the listener. A done task or a null
 * listener gets no callbacks.
 */
package org.quadarix.gnotes.account;

import android.text.TextUtils;

import org.quadarix.gnotes.analytics.AppLog;
import org.quadarix.gnotes.analytics.GoogleAnalyticsHelper;
import org.quadarix.gnotes.sync.client.HttpSyncClient;
import org.quadarix.gnotes.sync.entity.SignUserResult;
import org.quadarix.gnotes.sync.exception.AuthenticationErrorException;
import org.quadarix.gnotes.sync.exception.ClientNeedUpgradeException;
import org.quadarix.gnotes.sync.exception.NetworkException;
import org.quadarix.gnotes.sync.exception.UsernameNotExistException;
import org.quadarix.gnotes.sync.exception.UsernamePasswordInvalidException;
import org.quadarix.gnotes.task.BackgroundTask;

public class SignInTask extends BackgroundTask {

    private static final String TAG = SignInTask.class.getSimpleName();
    /**
     * Starts at 3 and stays 3 for an empty token, an authentication error or a network error. It
     * becomes -1 on success, 0 for an invalid username or password, 1 for an unknown username, and
     * 2 when the client must upgrade.
     */
    private int errorCode = 3;
    private SignCallback listener;
    private String username;
    private String password;
    private String secret;


    public SignInTask(String userName, String pass, String secret, SignCallback callback) {
        this.username = userName;
        this.password = pass;
        this.listener = callback;
        this.secret = secret;
    }

    @Override
    protected final void onPreExecute() {
        // The same done check runs again in `onResult`, so a task finished before it starts
        // reports nothing.
        if (!isDone() && listener != null) {
            listener.onStart();
        }
    }

    @Override
    protected final Object doInBackground() {
        return signIn();
    }

    @Override
    protected final void onResult(Object obj) {
        SignUserResult signUserResult = (SignUserResult) obj;
        // `onFinish` is called before `onResult`, so listeners see completion first. The result is
        // null on any failure.
        if (!isDone() && listener != null) {
            listener.onFinish();
            listener.onResult(signUserResult, errorCode, username, password, secret);
        }
    }

    private SignUserResult signIn() {
        // Returns null without a network call, and `errorCode` stays 3.
        if (isDone())
            return null;

        HttpSyncClient syncClient = new HttpSyncClient();
        SignUserResult signUserResult = null;
        try {
            signUserResult = syncClient.loginGNotes(username, password, secret);
            String token = signUserResult == null ? null : signUserResult.getToken();
            // A response without a token counts as a failure: the result is discarded and
            // `errorCode` keeps its default of 3.
            if (TextUtils.isEmpty(token)) {
                // 登陆失败
                signUserResult = null;
            } else {
                // 登陆成功
                errorCode = -1;
            }
        } catch (UsernamePasswordInvalidException e) {
            GoogleAnalyticsHelper.sendScreenView("SignInWithGNotes.ErrorCode: INVALID_USERNAME_PASSWORD ");
            errorCode = 0;
        } catch (UsernameNotExistException e) {
            GoogleAnalyticsHelper.sendScreenView("SignInWithGNotes.ErrorCode: USERNAME_NOT_EXIST ");
            errorCode = 1;
        } catch (ClientNeedUpgradeException e) {
            GoogleAnalyticsHelper.sendScreenView("SignInWithGNotes.ErrorCode: VERSION_TIMEOUT ");
            AppLog.error(TAG, e.getMessage(), e);
            errorCode = 2;
        } catch (AuthenticationErrorException e) {
            GoogleAnalyticsHelper.sendScreenView("SignInWithGNotes.ErrorCode: AuthenticationErrorException " + e.getMessage());
            AppLog.error(TAG, e.getMessage(), e);
        } catch (NetworkException e) {
            GoogleAnalyticsHelper.sendScreenView("SignInWithGNotes.ErrorCode: NetworkException " + e.getMessage());
            AppLog.error(TAG, e.getMessage(), e);
        }
        return signUserResult;
    }
}
