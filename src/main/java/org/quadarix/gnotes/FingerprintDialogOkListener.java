/*
 * Click handler for the notice's OK button; it only dismisses the dialog it was given and changes
 * no setting.
 */
package org.quadarix.gnotes;

import android.view.View;

import org.quadarix.widget.GNotesDialog;

/**
 * Closes the notice that fingerprint unlock is not available.
 */
final class FingerprintDialogOkListener implements View.OnClickListener {
    final GNotesPreferencesSubSecurity security;
    final GNotesDialog dialog;

    FingerprintDialogOkListener(GNotesPreferencesSubSecurity security, GNotesDialog dialog) {
        this.security = security;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();
    }
}
