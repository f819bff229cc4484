/*
 * Confirm button handler for RecommendSyncDialog: tells the dialog's listener, if one is set, that
 * the user confirmed, then dismisses the GNotesDialog it was built with.
 */
package org.quadarix.gnotes.dialog;

import android.view.View;

import org.quadarix.widget.GNotesDialog;

final class RecommendSyncConfirmClickListener implements View.OnClickListener {

    final RecommendSyncDialog recommendSyncDialog;
    final GNotesDialog dialog;

    RecommendSyncConfirmClickListener(RecommendSyncDialog recommendSyncDialog,
                                      GNotesDialog dialog) {
        this.recommendSyncDialog = recommendSyncDialog;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        if (recommendSyncDialog.listener != null) {
            recommendSyncDialog.listener.onConfirm();
        }
        // Dismisses even without a listener, so the button always closes the dialog.
        dialog.dismiss();
    }

}
