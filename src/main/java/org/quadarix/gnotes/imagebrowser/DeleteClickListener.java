/*
 * Handles the delete button: with the delete warning preference on, a confirmation dialog runs
 * DeleteConfirmListener, otherwise that same listener runs at once.
 */
package org.quadarix.gnotes.imagebrowser;

import android.view.View;

import org.quadarix.gnotes.R;
import org.quadarix.gnotes.dialog.DeleteConfirmDialog;
import org.quadarix.gnotes.util.ThemeHelper;
import org.quadarix.gnotes.prefs.AppPreferences;

final class DeleteClickListener implements View.OnClickListener {
    final ExpandImageActivity activity;

    DeleteClickListener(ExpandImageActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        if (AppPreferences.getInstance().isDeleteWarning()) {
            String title = activity.getString(R.string.delete_attach_warning_title);
            DeleteConfirmDialog.show(activity, title, ThemeHelper.getDefaultThemeRes(),
                    new DeleteConfirmListener(this));
        } else {
            DeleteConfirmListener task = new DeleteConfirmListener(this);
            // Passing null works because DeleteConfirmListener.onClick never reads its view
            // argument.
            task.onClick(null);
        }
    }
}
