/*
 * Handles the reset button by checking the account password before the lock is cleared. An empty
 * entry sets an error and closes the dialog. Third-party accounts are compared against the locally
 * stored password, decrypted. Other accounts are checked online by a VerifyAccountTask, which the
 * dialog keeps so it can cancel it.
 */
package org.quadarix.gnotes.dialog.lock;

import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import org.quadarix.crypto.PasswordCipher;
import org.quadarix.gnotes.R;
import org.quadarix.gnotes.attachment.User;

final class ResetClickListener implements View.OnClickListener {
  final ResetLockDialog dialog;
  final User user;

  ResetClickListener(ResetLockDialog dialog, User user) {
    this.dialog = dialog;
    this.user = user;
  }

  @Override
  public final void onClick(View view) {
    String password = dialog.passwordEdit.getText().toString();
    if (TextUtils.isEmpty(password)) {
      dialog.passwordEdit.setError(dialog.getString(R.string.empty_password));
      dialog.dismiss();
    } else {
      // check account password
      if (user.isThirdParty()) {
        // With no stored password this compares against "", and that never matches here because
        // the typed password is not empty.
        String rawPass = TextUtils.isEmpty(user.password) ? "" :
            PasswordCipher.decrypt(user.password);
        if (TextUtils.equals(password, rawPass)) {
          dialog.resetLock();
          dialog.dismiss();
        } else {
          Toast.makeText(dialog.activity, R.string.verify_failed, Toast.LENGTH_SHORT).show();
          dialog.dismiss();
        }
      } else {
        // The task is stored on the dialog so that onDestroyView can cancel it.
        dialog.verifyTask = new VerifyAccountTask(dialog, user, password);
        dialog.verifyTask.execute();
      }
    }
  }
}
