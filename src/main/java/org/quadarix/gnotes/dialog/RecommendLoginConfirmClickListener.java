/*
 * Confirm button handler for RecommendLoginDialog: tells the dialog's listener, if one is set,
 * that the user confirmed, then dismisses the GNotesDialog it was built with.
 */
package org.quadarix.gnotes.dialog;

import android.view.View;

import org.quadarix.widget.GNotesDialog;

final class RecommendLoginConfirmClickListener implements View.OnClickListener {

    final RecommendLoginDialog recommendLoginDialog;
    final GNotesDialog dialog;

    RecommendLoginConfirmClickListener(RecommendLoginDialog recommendLoginDialog,
                                       GNotesDialog dialog) {
        this.recommendLoginDialog = recommendLoginDialog;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        if (recommendLoginDialog.listener != null) {
            recommendLoginDialog.listener.onConfirm();
        }
        // Dismisses even without a listener, so the button always closes the dialog.
        dialog.dismiss();
    }

}
