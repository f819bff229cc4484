/*
 * Dialog button handler that dismisses the dialog and then opens the sync preferences screen,
 * GNotesPreferencesSubSync.
 */
package org.quadarix.gnotes;

import android.content.Intent;
import android.view.View;

import org.quadarix.widget.GNotesDialog;

final class SyncSettingsClickListener implements View.OnClickListener {

    final NotesListActivity activity;
    final GNotesDialog dialog;

    SyncSettingsClickListener(NotesListActivity activity, GNotesDialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();
        activity.startActivity(new Intent(activity, GNotesPreferencesSubSync.class));
    }
}
