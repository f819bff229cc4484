/*
 * Click listener that only dismisses the dialog it was built with, for dialogs whose sole button
 * closes them.
 */
package org.quadarix.gnotes.util;

import android.view.View;

import org.quadarix.widget.GNotesDialog;

final class DialogDismissListener implements View.OnClickListener {
    final GNotesDialog dialog;

    DialogDismissListener(GNotesDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View v) {
        dialog.dismiss();
    }
}
