/*
 * Runs when the password is confirmed. An empty field gets an inline error; otherwise a progress
 * dialog is shown and password verification starts.
 */
package org.quadarix.gnotes;

import android.text.TextUtils;
import android.view.View;

import org.quadarix.gnotes.dialog.ProgressDialogBuilder;

class RetrieveAuthPasswordClickListener implements View.OnClickListener {

    final RetrieveAuthDialogActivity activity;

    RetrieveAuthPasswordClickListener(RetrieveAuthDialogActivity retrieveAuthDialogActivity) {
        this.activity = retrieveAuthDialogActivity;
    }

    @Override
    public void onClick(View v) {
        String password = activity.passwordEdit.getText().toString();
        // isEmpty treats both null and a zero-length string as empty, so a password made only of
        // spaces still goes on to verification.
        if (TextUtils.isEmpty(password)) {
            activity.passwordEdit.setError(activity.app3.getResources().getString(
                    R.string.empty_password));
        } else {
            // The dialog is stored on the activity so that RetrieveAuthCallback.onFinish can
            // dismiss it when verification ends.
            activity.resetDialog = new ProgressDialogBuilder(activity).setMessage(
                    activity.app3.getResources().getString(R.string.please_wait)).getDialog();
            activity.resetDialog.show();
            RetrieveAuthDialogActivity.verifyPassword(activity, password);
        }
    }
}
