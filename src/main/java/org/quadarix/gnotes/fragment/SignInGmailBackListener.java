/*
 * Back control click handler that sends the click to the hosting activity's onBackPressed.
 */
package org.quadarix.gnotes.fragment;

import android.view.View;

final class SignInGmailBackListener implements View.OnClickListener {
    final SignInGmailFragment fragment;

    SignInGmailBackListener(SignInGmailFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View view) {
        fragment.activity.onBackPressed();
    }
}
