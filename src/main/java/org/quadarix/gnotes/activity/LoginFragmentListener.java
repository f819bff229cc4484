/*
 * Turns index-screen callbacks into screen changes: a confirmed name opens GNotes sign-in and a
 * changed name opens GNotes sign-up, each given the email string, and a dismiss opens GMail
 * sign-in.
 */
package org.quadarix.gnotes.activity;

import org.quadarix.gnotes.fragment.NameInputCallback;
import org.quadarix.gnotes.fragment.SignInGNotesFragment;
import org.quadarix.gnotes.fragment.SignInGmailFragment;
import org.quadarix.gnotes.fragment.SignUpGNotesFragment;

final class LoginFragmentListener implements NameInputCallback {
    final LoginActivity activity;

    LoginFragmentListener(LoginActivity activity) {

        this.activity = activity;
    }

    @Override
    public final void onNameConfirmed(String email) {
        activity.showFragment(SignInGNotesFragment.newInstance(email));
    }

    @Override
    public final void onNameChanged(String email) {
        activity.showFragment(SignUpGNotesFragment.newInstance(email));
    }

    @Override
    public final void onDismiss() {
        activity.showFragment(SignInGmailFragment.newInstance());
    }
}
