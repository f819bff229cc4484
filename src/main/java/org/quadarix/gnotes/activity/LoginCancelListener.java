/*
 * Cancel listener that GMailAuthCallback attaches to the login wait dialog; its onCancel leaves
 * the login state untouched.
 */
package org.quadarix.gnotes.activity;

import android.content.DialogInterface;

final class LoginCancelListener implements DialogInterface.OnCancelListener {
    final LoginActivity activity;

    LoginCancelListener(LoginActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
    }
}
