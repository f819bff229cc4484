/*
 * Dialog button handler on the notes list screen: it dismisses the dialog first, then starts the
 * login flow through ActivityUtils.
 */
package org.quadarix.gnotes;

import android.view.View;

import org.quadarix.gnotes.util.ActivityUtils;
import org.quadarix.widget.GNotesDialog;

final class NotesDialogClickListener implements View.OnClickListener {

    final NotesListActivity activity;
    final GNotesDialog dialog;

    NotesDialogClickListener(NotesListActivity activity, GNotesDialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();
        ActivityUtils.startLogin(activity);
    }
}
