/*
 * Switches the app to local mode in the background. It shows the manager's shared progress dialog,
 * backs up local data and applies a note transfer for the current account id. On success it logs
 * out and marks the suggestion handled; either way it closes the progress dialog and shows a
 * toast.
 */
package org.quadarix.gnotes.signin;

import android.app.Activity;
import android.widget.Toast;

import org.quadarix.gnotes.R;
import org.quadarix.gnotes.analytics.AppLog;
import org.quadarix.gnotes.dialog.ProgressDialogBuilder;
import org.quadarix.gnotes.helper.NoteTransferManager;
import org.quadarix.gnotes.task.BackgroundTask;

final class SwitchToLocalTask extends BackgroundTask {

  final SyncSuggestionManager owner;
  final Activity activity;

  SwitchToLocalTask(SyncSuggestionManager owner, Activity activity) {
    this.owner = owner;
    this.activity = activity;
  }

  @Override
  protected final void onResult(Object result) {
    final Boolean success = (Boolean) result;
    // The progress dialog is dismissed only while it is showing and the activity is alive; dismiss
    // failures are ignored.
    if (activity != null && !activity.isFinishing() && owner.dialog != null &&
        owner.dialog.isShowing()) {
      try {
        owner.dialog.dismiss();
      } catch (Exception ignored) {
      }
    }
    // Logout and markHandled happen only after backup and transfer both finished without
    // exceptions.
    if (success) {
      owner.app.getAccount().logout();
      owner.markHandled();
      Toast.makeText(activity, R.string.switch_to_local_mode_success, Toast.LENGTH_LONG).show();
      if (owner.listener != null) {
        SuggestionListener listener = owner.listener;
      }
    } else {
      Toast.makeText(activity, R.string.switch_to_local_mode_failed, Toast.LENGTH_LONG).show();
      if (owner.listener != null) {
        SuggestionListener listener = owner.listener;
      }
    }
  }

  @Override
  protected final Object doInBackground() {
    return doSwitchToLocal();
  }

  @Override
  protected final void onPreExecute() {
    if (activity != null && !activity.isFinishing()) {
      // The dialog is created only when none exists yet, so a later task reuses the same dialog
      // and its original message.
      if (owner.dialog == null) {
        owner.dialog = new ProgressDialogBuilder(activity).setMessage(
            activity.getString(R.string.progress_msg_save)).getDialog();
      }
      try {
        owner.dialog.show();
      } catch (Exception ignored) {
      }
    }
  }

  private Boolean doSwitchToLocal() {
    try {
      // 1 backup local data
      final AccidentBackup backup = owner.backupHelper;
      // The backup runs before the transfer; an exception in either step makes the result false.
      backup.backup();

      // 2 set the note transfer
      NoteTransferManager.getInstance().applyTransfer(owner.app.getAccountId(), 0L);
    } catch (Exception e) {
      AppLog.error(SyncSuggestionManager.TAG, e.getMessage(), e);
      return false;
    }

    return true;
  }
}
