/*
 * Starts GMail login when the sign-in screen runs it, but only if the contacts-read permission
 * check passes; the new GMailLogin is stored on the activity so later intents, results and
 * onDestroy reach it.
 */
package org.quadarix.gnotes.activity;

import org.quadarix.gnotes.fragment.ActionCallback;
import org.quadarix.gnotes.permission.Permission;
import org.quadarix.gnotes.permission.PermissionHelper;
import org.quadarix.gnotes.xoauth.gmail.GMailLogin;

final class LoginGmailListener implements ActionCallback {
    final LoginActivity activity;

    LoginGmailListener(LoginActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        if (PermissionHelper.checkPermissions(activity, Permission.READ_CONTACTS)) {
            activity.gmailLogin = GMailLogin.newInstance();
            activity.gmailLogin.login(activity);
        }
    }
}
