/*
 * Button handler that only closes the upload-type warning dialog, without starting any transfer.
 */
package org.quadarix.gnotes.util;

import android.view.View;

import org.quadarix.widget.GNotesDialog;

final class UploadTypeWarningListener implements View.OnClickListener {
    final GNotesDialog dialog;

    UploadTypeWarningListener(GNotesDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View v) {
        dialog.dismiss();
    }
}
