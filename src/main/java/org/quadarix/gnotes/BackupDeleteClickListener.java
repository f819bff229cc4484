/*
 * Handles the confirm button of a backup-delete dialog by starting a BackupDeleteTask, closing the
 * dialog and sending an analytics event.
 */
package org.quadarix.gnotes;

import android.view.View;

import org.quadarix.gnotes.analytics.GoogleAnalyticsHelper;
import org.quadarix.widget.GNotesDialog;

class BackupDeleteClickListener implements View.OnClickListener {

    final BackupActivity activity;
    final GNotesDialog dialog;

    BackupDeleteClickListener(BackupActivity activity, GNotesDialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        // The activity fills both constructor parameters of BackupDeleteTask.
        new BackupDeleteTask(activity, activity).execute();
        dialog.dismiss();
        GoogleAnalyticsHelper.sendEvent("settings", "import_export", "delete");
    }
}
