/*
 * Handles the confirm button of the same account dialog: the dialog is closed, the lock preference
 * reset, and sign-in started.
 */
package org.quadarix.gnotes;

import android.view.View;

import org.quadarix.gnotes.util.ActivityUtils;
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
        // The security screen serves as the context that sign-in is started from.
        ActivityUtils.startLogin(security);
    }
}
