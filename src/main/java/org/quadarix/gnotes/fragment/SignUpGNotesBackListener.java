/*
 * Back control click handler that hands the click to the hosting activity's onBackPressed.
 */
package org.quadarix.gnotes.fragment;

import android.view.View;

final class SignUpGNotesBackListener implements View.OnClickListener {
    final SignUpGNotesFragment fragment;

    SignUpGNotesBackListener(SignUpGNotesFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View view) {
        fragment.activity.onBackPressed();
    }
}
