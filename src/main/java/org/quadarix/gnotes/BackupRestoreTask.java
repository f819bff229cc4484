/*
 * Restores notes from a selected backup in the background behind a non-cancelable progress dialog.
 * The background step hands the record's path and the overwrite choice to the activity's
 * backupHelper and returns its Boolean outcome. On success, onPostExecute clears the selection and
 * reloads the list; otherwise it shows a toast. The dialog is closed in both cases.
 */
package org.quadarix.gnotes;

import android.content.Context;
import android.os.AsyncTask;
import android.widget.Toast;

import org.quadarix.gnotes.dialog.ProgressDialogBuilder;
import org.quadarix.widget.GNotesDialog;

final class BackupRestoreTask extends AsyncTask {
    final BackupActivity activity;
    private GNotesDialog dialog;
    private boolean overwrite = false;
    private String message = "";
    private Context context;

    BackupRestoreTask(BackupActivity activity, Context context, boolean overwrite) {
        this.activity = activity;
        this.context = context;
        this.overwrite = overwrite;
        this.message = context.getString(R.string.backup_restore_note_message);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        dialog = new ProgressDialogBuilder(activity).setMessage(message).getDialog();
        dialog.setCancelable(false);
        dialog.show();
    }

    @Override
    protected Object doInBackground(Object[] params) {
        // Only the first selected record is restored
        for (BackupRecord record : activity.selectedItems.values()) {
            // With an empty selection the loop never runs and the task reports false.
            if (record != null) {
                return activity.backupHelper.importBackup(record.path, overwrite);
            }
        }
        return false;
    }

    @Override
    protected void onPostExecute(Object o) {
        // The cast relies on doInBackground returning a Boolean on every path.
        if ((Boolean) o) {
            activity.selectedItems.clear();
            activity.backupItems = activity.listBackups();
            activity.backupAdapter.notifyDataSetChanged();
            activity.updateButtons();
            Toast.makeText(context, R.string.import_notes_success, Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(context, R.string.delete_records_fail, Toast.LENGTH_SHORT).show();
        }
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
            dialog = null;
        }

    }

    @Override
    protected void onProgressUpdate(Object[] values) {
        super.onProgressUpdate((Integer[]) values);
        // Resets the dialog to the fixed message read from resources in the constructor.
        dialog.setMessage(message);
    }
}
