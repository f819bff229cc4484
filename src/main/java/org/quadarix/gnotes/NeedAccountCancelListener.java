/*
 * Handles the cancel button of the dialog asking for an account before a lock is set: it closes
 * the dialog and resets the lock preference through the security screen.
 */
package org.quadarix.gnotes;

import android.view.View;

import org.quadarix.widget.GNotesDialog;

/**
 * Declining to sign in leaves the lock off.
 */
final class NeedAccountCancelListener implements View.OnClickListener {
    final GNotesPreferencesSubSecurity security;
    final GNotesDialog dialog;

    NeedAccountCancelListener(GNotesPreferencesSubSecurity security, GNotesDialog dialog) {
        this.security = security;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();
        GNotesPreferencesSubSecurity.resetLockPreference(security);
    }
}
