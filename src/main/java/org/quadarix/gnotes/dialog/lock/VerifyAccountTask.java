/*
 * Checks the account password online on a background thread for the reset-lock dialog.
 * onPreExecute shows the dialog's progress view, which is made once and then reused. verifyAccount
 * gives true only when ImapStoreClient.verifyAccount returns normally. onPostExecute hides the
 * progress and resets the lock on success, or shows a toast on failure. Both cases close the
 * dialog unless the task was cancelled.
 */
package org.quadarix.gnotes.dialog.lock;

import android.widget.Toast;

import org.quadarix.gnotes.R;
import org.quadarix.gnotes.async.SimpleAsyncTask;
import org.quadarix.gnotes.attachment.User;
import org.quadarix.gnotes.dialog.ProgressDialogBuilder;
import org.quadarix.gnotes.sync.client.ImapStoreClient;

final class VerifyAccountTask extends SimpleAsyncTask {
  final ResetLockDialog dialog;
  private User account;
  private String password;

  @Override
  protected final Object doInBackground() {
    return verifyAccount();
  }

  @Override
  protected final void onPostExecute(Object result2) {
    // doInBackground always returns a Boolean from verifyAccount, so this cast holds.
    Boolean result = (Boolean) result2;

    // After a cancel from onDestroyView, the dialog is left alone.
    if (!isCancelled()) {
      dialog.hideProgress();
      if (result) {
        dialog.resetLock();
        dialog.dismiss();
      } else {
        Toast.makeText(dialog.activity, R.string.verify_failed, Toast.LENGTH_SHORT).show();
        dialog.dismiss();
      }
    }
  }

  public VerifyAccountTask(ResetLockDialog dialog, User account, String password) {
    this.dialog = dialog;
    this.account = account;
    this.password = password;
  }

  @Override
  protected final void onPreExecute() {
    // The progress dialog is built on first use and stored on the dialog, where hideProgress later
    // finds it.
    if (dialog.progressDialog == null) {
      dialog.progressDialog = new ProgressDialogBuilder(dialog.activity).setMessage(
          dialog.activity.getString(R.string.please_wait)).getDialog();
    }
    if (!dialog.progressDialog.isShowing()) {
      dialog.progressDialog.show();
    }
  }

  private Boolean verifyAccount() {
    // check if the account is valid
    boolean success = false;
    // A task cancelled before it starts skips the network call and reports false.
    if (!isCancelled()) {
      // now verify the account
      try {
        new ImapStoreClient().verifyAccount(dialog.activity, account.userName, password);
        success = true;
      } catch (com.fsck.k9.c.o exception) {
        success = false;
      }
    }
    return success;
  }
}
