/*
 * Reports a password-less sign-in started from the suggestion dialog to the user. onStart shows
 * the manager's shared progress dialog, and each outcome dismisses it. Success marks the
 * suggestion handled and shows a success dialog with the username. Failure shows a toast.
 * onNeedSignIn opens LoginActivity prefilled with the username.
 */
package org.quadarix.gnotes.signin;

import android.app.Activity;
import android.content.Intent;
import android.widget.Toast;

import org.quadarix.gnotes.R;
import org.quadarix.gnotes.activity.LoginActivity;
import org.quadarix.gnotes.dialog.ProgressDialogBuilder;
import org.quadarix.widget.GNotesDialog;

final class ThirdPartySignInCallback implements SignInCallback {

  final SyncSuggestionManager owner;
  final Activity activity;
  final String username;

  ThirdPartySignInCallback(SyncSuggestionManager owner, Activity activity, String username) {
    this.owner = owner;
    this.activity = activity;
    this.username = username;
  }

  @Override
  public final void onStart() {
    if (activity != null && !activity.isFinishing()) {
      // The dialog is created only when missing, so an existing one keeps its first message.
      if (owner.dialog == null) {
        owner.dialog = new ProgressDialogBuilder(activity).setMessage(
            activity.getString(R.string.progress_msg_syncing)).getDialog();
      }
      try {
        owner.dialog.show();
      } catch (Exception ignored) {
      }
    }
  }

  @Override
  public final void onResult(boolean success) {
    // The dialog is dismissed only while it is showing and the activity is alive, and dismiss
    // errors are ignored.
    if (activity != null && !activity.isFinishing() && owner.dialog != null &&
        owner.dialog.isShowing()) {
      try {
        owner.dialog.dismiss();
      } catch (Exception ignored) {
      }
    }
    if (success) {
      // Marked handled before the message, so the flag is stored even if the activity is
      // finishing.
      owner.markHandled();
      String msg = activity.getString(R.string.dialog_sign_in_163_success, username);
      // Checked again because the activity may have begun finishing while the task ran.
      if (!activity.isFinishing()) {
        GNotesDialog dialog = new GNotesDialog(activity);
        dialog.setTitle(R.string.dialog_title_success);
        dialog.setMessage(msg);
        dialog.setPositiveButton(android.R.string.ok, null);
        dialog.show();
      }

      if (owner.listener != null) {
        SuggestionListener listener = owner.listener;
      }
    } else {
      Toast.makeText(activity, R.string.toast_sign_in_163_failed, Toast.LENGTH_LONG).show();
      if (owner.listener != null) {
        SuggestionListener listener = owner.listener;
      }
    }
  }

  @Override
  public final void onNeedSignIn() {
    if (activity != null && !activity.isFinishing() && owner.dialog != null &&
        owner.dialog.isShowing()) {
      try {
        owner.dialog.dismiss();
      } catch (Exception ignored) {
      }
    }
    Intent intent = new Intent(activity, LoginActivity.class);
    intent.putExtra("USERNAME", username);
    // This extra flags the login as coming from this third-party path, next to the username under
    // "USERNAME".
    intent.putExtra("sign_in_third_part", true);
    activity.startActivity(intent);
  }
}
