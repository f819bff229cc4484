/*
 * Dialog that lets the user drop the app lock by proving the account password. onCreateDialog
 * shows the current user's name and a password field. The reset button goes to ResetClickListener,
 * which calls resetLock either directly or through VerifyAccountTask. resetLock clears the stored
 * lock, locks all folders, turns app locking off, saves lock type 1 in the user settings and
 * clears note lock states. Then it shows a toast and notifies the listener.
 */
package org.quadarix.gnotes.dialog.lock;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import org.quadarix.gnotes.GNotesApplication;
import org.quadarix.gnotes.R;
import org.quadarix.gnotes.attachment.Folder2;
import org.quadarix.gnotes.attachment.User;
import org.quadarix.gnotes.attachment.UserSetting;
import org.quadarix.gnotes.lock.AppLock;
import org.quadarix.gnotes.prefs.AppPreferences;
import org.quadarix.widget.GNotesDialog;
import org.quadarix.widget.LockPatternUtils;

public final class ResetLockDialog extends DialogFragment {
  VerifyAccountTask verifyTask;
  Activity activity;
  EditText passwordEdit;
  GNotesDialog progressDialog;

  /**
   * Set only by show() and not saved in arguments, so an instance the system recreates has no
   * listener and resetLock skips onConfirmed.
   */
  private ResetCallback listener;

  public static void show(ResetCallback listener, FragmentManager fm) {
    ResetLockDialog dialog = new ResetLockDialog();
    dialog.listener = listener;
    dialog.show(fm, "ResetLockDialog");
  }

  @Override
  public final void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    activity = getActivity();
  }

  @Override
  public final Dialog onCreateDialog(Bundle savedInstanceState) {
    User account = GNotesApplication.getInstance().getAccount().getCurrentUser();
    GNotesDialog dialog = new GNotesDialog(activity);
    View content = activity.getLayoutInflater().inflate(R.layout.dialog_layout_reset_lock, null);
    TextView contentText = (TextView) content.findViewById(R.id.content);
    contentText.setText(activity.getString(R.string.reset_lock_content, account.userName));
    passwordEdit = (EditText) content.findViewById(R.id.password_edit);
    passwordEdit.addTextChangedListener(new ClearErrorWatcher(this));
    dialog.setView(content);
    dialog.setTitle(R.string.forget_password_text);
    dialog.setPositiveButton(R.string.reset_lock, new ResetClickListener(this, account));
    dialog.setNegativeButton(R.string.cancel, null);
    return dialog;
  }

  @Override
  public final void onDestroyView() {
    // Cancelling makes the task's onPostExecute skip its work, so no result reaches a view that is
    // gone.
    if (verifyTask != null) {
      verifyTask.cancel(true);
    }
    hideProgress();
    super.onDestroyView();
  }

  final void resetLock() {
    GNotesApplication app = GNotesApplication.getInstance();

    // The lock settings are cleared first, and the folder and preference changes then follow on
    // the app's current account and database.
    LockPatternUtils lockUtils = new LockPatternUtils(activity);
    lockUtils.clearLock();
    Folder2.lockAll(app.getAccountId(), app.getDatabase());

    AppPreferences.getInstance().setLockApplication(false);

    UserSetting userSetting = new UserSetting();
    // The user settings row is overwritten with lock type 1 through updateLockType.
    userSetting.lockType = 1;
    UserSetting.updateLockType(userSetting, app.getDatabase());

    AppLock.getInstance();
    AppLock.clearNoteStates();

    Toast.makeText(activity, R.string.reset_success, Toast.LENGTH_SHORT).show();

    if (listener != null) {
      listener.onConfirmed();
    }
  }

  /**
   * Safe to call when no progress dialog was ever made; it only dismisses one that is showing.
   */
  final void hideProgress() {
    if (progressDialog != null && progressDialog.isShowing()) {
      progressDialog.dismiss();
    }
  }
}
