/*
 * Deletes the backup directories the user selected, off the UI thread, behind a non-cancelable
 * progress dialog. The background step returns a result code, and onPostExecute maps that code to
 * a list refresh or a failure toast; the dialog is dismissed at the end in either case.
 */
package org.quadarix.gnotes;

import android.content.Context;
import android.widget.Toast;

import java.io.File;
import java.io.IOException;

import org.quadarix.gnotes.analytics.AppLog;
import org.quadarix.gnotes.async.SimpleAsyncTask;
import org.quadarix.gnotes.dialog.ProgressDialogBuilder;
import org.quadarix.widget.GNotesDialog;

final class BackupDeleteTask extends SimpleAsyncTask {
    final BackupActivity activity;
    private GNotesDialog dialog;
    /**
     * These are fixed at 1 and 2 in the constructor, and onPostExecute switches on those literal
     * values, so both places must change together.
     */
    private final int successCode;
    private final int failureCode;
    private Context context;

    BackupDeleteTask(BackupActivity activity, Context context) {
        this.activity = activity;
        this.successCode = 1;
        this.failureCode = 2;
        this.context = context;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        dialog = new ProgressDialogBuilder(activity).setMessage(context.getString(R.string.delete_waiting)).getDialog();
        dialog.setCancelable(false);
        dialog.show();
    }

    @Override
    protected Object doInBackground() {
        return deleteRecords();
    }

    private Integer deleteRecords() {
        Integer result;
        try {
            // Each selected record's directory is removed recursively; a path that no longer
            // exists is skipped without error.
            for (BackupRecord item : activity.selectedItems.values()) {
                File dir = new File(item.path);
                if (dir.exists()) {
                    org.apache.commons.io.FileUtils.deleteDirectory(dir);
                    dir.delete();
                }
            }
            activity.selectedItems.clear();
            result = successCode;
        } catch (IOException e) {
            AppLog.error(activity.TAG + " del", e.toString(), e);
            result = failureCode;
        }
        return result;
    }

    @Override
    protected void onPostExecute(Object o) {
        super.onPostExecute((Integer) o);
        switch ((Integer) o) {
            case 1:
                // The list is rebuilt from storage before the adapter is told, so deleted records
                // disappear and updateButtons sees the now empty selection.
                activity.backupItems = activity.listBackups();
                activity.backupAdapter.notifyDataSetChanged();
                Toast.makeText(context, R.string.delete_records_success, Toast.LENGTH_SHORT).show();
                activity.updateButtons();
                break;
            case 2:
                Toast.makeText(context, R.string.delete_records_fail, Toast.LENGTH_SHORT).show();
                break;
            default:
                break;
        }
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
            dialog = null;
        }
    }
}
