/*
 * Confirms a restore from the backup dialog: it starts a BackupRestoreTask, closes the dialog,
 * then logs an import analytics event.
 */
package org.quadarix.gnotes;

import android.view.View;
import android.widget.CheckBox;

import org.quadarix.gnotes.analytics.GoogleAnalyticsHelper;
import org.quadarix.widget.GNotesDialog;

final class ImportClickListener implements View.OnClickListener {

    final BackupActivity activity;
    final CheckBox checkBox;
    final GNotesDialog dialog;

    ImportClickListener(BackupActivity activity, CheckBox checkBox, GNotesDialog dialog) {
        this.activity = activity;
        this.checkBox = checkBox;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        // The checkbox is read when the button is clicked, not when the listener is built, so the
        // task gets the user's final choice.
        new BackupRestoreTask(activity, activity, checkBox.isChecked())
                .execute();
        dialog.dismiss();
        GoogleAnalyticsHelper.sendEvent("settings", "import_export", "import");
    }
}
