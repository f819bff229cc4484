/*
 * Confirm button handler for DeleteConfirmDialog: saves the delete-warning preference, runs the
 * dialog's own click listener, then closes the shown dialog.
 */
package org.quadarix.gnotes.dialog;

import android.view.View;
import android.widget.CheckBox;

import org.quadarix.gnotes.prefs.AppPreferences;
import org.quadarix.widget.GNotesDialog;

final class DeleteConfirmCheckClickListener implements View.OnClickListener {

    final DeleteConfirmDialog dialog2;
    final CheckBox checkBox;
    final GNotesDialog dialog;

    DeleteConfirmCheckClickListener(DeleteConfirmDialog dialog2, CheckBox checkBox,
                                    GNotesDialog dialog) {
        this.dialog2 = dialog2;
        this.checkBox = checkBox;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        // The preference stores the inverse of the box, so a checked box turns the delete warning
        // off.
        AppPreferences.getInstance().setDeleteWarning(!checkBox.isChecked());
        // clickListener is optional; the preference is written and the dialog closed even without
        // it.
        if (dialog2.clickListener != null) {
            dialog2.clickListener.onClick(v);
        }
        dialog.dismiss();
    }

}
