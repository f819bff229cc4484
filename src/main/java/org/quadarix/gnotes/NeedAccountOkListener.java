package org.quadarix.gnotes;

import android.content.Intent;
import android.view.View;

import org.quadarix.gnotes.activity.LoginActivity;
import org.quadarix.widget.GNotesDialog;

/**
 * A lock needs an account (a forgotten lock is reset with its password): leaves the lock off and
 * opens sign-in.
 */
final class NeedAccountOkListener implements View.OnClickListener {
    final GNotesPreferencesSubSecurity security;
    final GNotesDialog dialog;

    NeedAccountOkListener(GNotesPreferencesSubSecurity security, GNotesDialog dialog) {
        this.security = security;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();
        GNotesPreferencesSubSecurity.resetLockPreference(security);
        security.startActivity(new Intent(security, LoginActivity.class));
    }
}
