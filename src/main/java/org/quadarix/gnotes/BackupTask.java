/*
 * Exports all notes to a new backup in the background behind a non-cancelable progress dialog.
 * backupHelper.exportBackup returns a BackupConfig whose mode picks the outcome: 1 refreshes the
 * backup list and opens a result dialog, 2 to 4 each show a toast, and any other value does
 * nothing.
 */
package org.quadarix.gnotes;

import android.content.Context;
import android.os.AsyncTask;
import android.widget.Toast;

import org.quadarix.gnotes.backup.BackupConfig;
import org.quadarix.gnotes.dialog.ProgressDialogBuilder;
import org.quadarix.widget.GNotesDialog;

final class BackupTask extends AsyncTask {
    final BackupActivity activity;
    /**
     * Package-visible so BackupResultClickListener can dismiss it before opening the viewer.
     */
    GNotesDialog resultDialog;
    private GNotesDialog dialog;
    private Context context;

    BackupTask(BackupActivity activity, Context context) {
        this.activity = activity;
        this.context = context;
    }

    @Override
    protected void onPreExecute() {
        dialog = new ProgressDialogBuilder(activity).setMessage(context.getString(R.string.please_wait)).getDialog();
        dialog.setCancelable(false);
        dialog.show();
    }

    @Override
    protected Object doInBackground(Object[] params) {
        return activity.backupHelper.exportBackup();
    }

    @Override
    protected void onPostExecute(Object o) {
        BackupConfig result = (BackupConfig) o;
        // The progress dialog is closed first so the result dialog or toast is not left behind it.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
            dialog = null;
        }
        StringBuffer buffer;
        switch (result.getMode()) {
            case 1:
                activity.backupItems = activity.listBackups();
                activity.backupAdapter.notifyDataSetChanged();
                resultDialog = new GNotesDialog(context);
                resultDialog.setTitle(R.string.backup_success);
                buffer = new StringBuffer();
                // The result dialog lists the note count from getSequence, the attachment count
                // from getFlags and the backup directory from getKey, one per line.
                buffer.append(context.getString(R.string.notes)).append(": ").append(result.getSequence()).append("\n");
                buffer.append(context.getString(R.string.backup_att_count)).append(": ").append(result.getFlags())
                        .append("\n");
                buffer.append(String.format(activity.getString(R.string.backup_dir), result.getKey()));
                resultDialog.setMessage(buffer.toString());
                resultDialog.setPositiveButton(android.R.string.ok, null);
                // The negative button opens the new backup in the viewer; the positive button only
                // closes the dialog.
                resultDialog.setNegativeButton(R.string.backup_success_btn_view, new BackupResultClickListener(this,
                        result));
                resultDialog.show();
                break;
            case 2:
                Toast.makeText(context, R.string.backup_sdfull, Toast.LENGTH_LONG).show();
                break;
            case 3:
                Toast.makeText(context, R.string.insert_sd_card, Toast.LENGTH_SHORT).show();
                break;
            case 4:
                Toast.makeText(context, R.string.backup_no_record, Toast.LENGTH_SHORT).show();
                break;
            default:
                break;
        }
    }
}
