/*
 * Re-establishes the current user's session according to the login type. Gmail types refresh their
 * access token, own accounts run a SignInTask with the stored email, password and server domain,
 * and type 5 opens the login screen. Only the SignInTask result reaches the listener, through
 * SignInCallback, which reads the listener field when the result arrives. The Gmail path is not
 * given the listener.
 */
package org.quadarix.gnotes.account;

import android.app.Activity;

import org.quadarix.gnotes.GNotesApplication;
import org.quadarix.gnotes.attachment.User;
import org.quadarix.gnotes.util.ActivityUtils;
import org.quadarix.gnotes.xoauth.gmail.GMailSystemLogin;

public final class LoginManager {
    LoginListener listener;
    private SignInTask signInTask;
    private GMailSystemLogin gmailLogin;

    public final void release() {
        // Cleared first, so a sign-in that finishes after release finds no listener and notifies
        // nobody.
        this.listener = null;
        if (this.signInTask != null) {
            this.signInTask.cancel();
        }
        if (this.gmailLogin != null) {
            this.gmailLogin.dispose();
        }
    }

    public final void setListener(LoginListener l) {
        this.listener = l;
    }

    public final void login(User user, Activity activity) {
        switch (user.loginType) {
            // Gmail accounts only refresh their access token
            case 1:
            case 2:
                if (this.gmailLogin == null) {
                    this.gmailLogin = new GMailSystemLogin();
                }
                this.gmailLogin.refreshAccessToken(user, activity);
                return;
            // Own accounts sign in again with the stored credentials
            case 3:
                // A repeated call cancels the earlier sign-in task before starting a new one, so
                // each manager drives one task at a time.
                if (this.signInTask != null) {
                    this.signInTask.cancel();
                }
                AccountManager2 account = GNotesApplication.getInstance().getAccount();
                this.signInTask = new SignInTask(account.getEmail(), account.getPassword(), account.getServerDomain(), new SignInCallback(this, account));
                this.signInTask.execute();
                return;
            case 4:
            default:
                return;
            case 5:
                ActivityUtils.startLogin(activity);
                return;
        }
    }
}
