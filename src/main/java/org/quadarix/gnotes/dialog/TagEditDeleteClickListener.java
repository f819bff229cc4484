/*
 * Delete button of TagEditDialog: calls onDelete on the dialog's callback if one is set, then
 * dismisses the GNotesDialog.
 */
package org.quadarix.gnotes.dialog;

import android.view.View;

import org.quadarix.widget.GNotesDialog;

final class TagEditDeleteClickListener implements View.OnClickListener {

    final TagEditDialog dialog2;
    final GNotesDialog dialog;

    TagEditDeleteClickListener(TagEditDialog dialog2, GNotesDialog dialog) {
        this.dialog2 = dialog2;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        if (dialog2.callback != null) {
            dialog2.callback.onDelete();
        }
        // Dismisses even when no callback is set.
        dialog.dismiss();
    }

}
