/*
 * Turns a cancel of an ActionDialog into onDismiss on that dialog's listener, and does nothing
 * when no listener is set.
 */
package org.quadarix.gnotes.dialog;

import android.content.DialogInterface;

final class DialogCancelListener implements DialogInterface.OnCancelListener {

    final ActionDialog dialog;

    DialogCancelListener(ActionDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        if (this.dialog.listener != null) {
            this.dialog.listener.onDismiss();
        }
    }

}
