/*
 * Back control click handler that calls the hosting activity's onBackPressed, the same path the
 * system back key takes.
 */
package org.quadarix.gnotes.fragment;

import android.view.View;

final class SignInGNotesBackListener implements View.OnClickListener {
    final SignInGNotesFragment fragment;

    SignInGNotesBackListener(SignInGNotesFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View view) {
        fragment.activity.onBackPressed();
    }
}
