/*
 * Runs DbFileBackup.restore off the UI thread behind a wait dialog that cannot be cancelled and is
 * stored on the helper. On success it dismisses that dialog and shows a success dialog whose OK
 * restarts the app. When restore throws, it logs the error and only dismisses the wait dialog,
 * with no success dialog.
 */
package org.quadarix.gnotes.backup;

import android.app.Activity;

import org.quadarix.gnotes.R;
import org.quadarix.gnotes.analytics.AppLog;
import org.quadarix.gnotes.async.SimpleAsyncTask;
import org.quadarix.gnotes.dialog.ProgressDialogBuilder;
import org.quadarix.widget.GNotesDialog;

final class RestoreTask extends SimpleAsyncTask {

  final RestoreClickListener confirmListener;

  RestoreTask(RestoreClickListener confirmListener) {
    this.confirmListener = confirmListener;
  }

  @Override
  protected final void onPreExecute() {
    BackupRestoreHelper owner = confirmListener.owner;
    Activity activity = confirmListener.activity;
    // Every UI step first checks isFinishing, so no dialog is shown on, or dismissed from, an
    // activity that is closing.
    if (!activity.isFinishing()) {
      // The wait dialog is built once and kept on the helper, so a later restore reuses it with
      // its message and cancelability set again.
      if (owner.waitDialog == null) {
        owner.waitDialog = new ProgressDialogBuilder(activity).getDialog();
      }
      owner.waitDialog.setCancelable(false);
      owner.waitDialog.setMessage(
          activity.getString(R.string.dbbackup_restore_wait));
      owner.waitDialog.show();
    }
  }

  @Override
  protected final Object doInBackground() {
    confirmListener.owner.fileBackup.restore();
    // Returning normally is what signals success; onPostExecute does not read the value.
    return true;
  }

  @Override
  protected final void onBackgroundException(Throwable e) {
    AppLog.error(BackupRestoreHelper.TAG, e.getMessage(), e);
    BackupRestoreHelper owner = confirmListener.owner;
    Activity activity = confirmListener.activity;
    if (!activity.isFinishing()) {
      if (owner.waitDialog != null && owner.waitDialog.isShowing()) {
        owner.waitDialog.dismiss();
      }
    }
  }

  @Override
  protected final void onPostExecute(Object result) {
    BackupRestoreHelper owner = confirmListener.owner;
    Activity activity = confirmListener.activity;
    if (!activity.isFinishing()) {
      if (owner.waitDialog != null && owner.waitDialog.isShowing()) {
        owner.waitDialog.dismiss();
      }
    }
    // The success dialog also requires the activity's intent, because RestartClickListener
    // relaunches with that intent.
    if (!activity.isFinishing() && activity.getIntent() != null) {
      GNotesDialog dialog = new GNotesDialog(activity);
      dialog.setTitle(R.string.db_backup_restore_success);
      dialog.setMessage(R.string.dbbackup_restore_success);
      dialog.setPositiveButton(android.R.string.ok,
          new RestartClickListener(RestoreTask.this));
      dialog.show();
    }
  }
}
