/*
 * Reacts to the stages of browser-based GMail authorization for LoginActivity, sharing its
 * progressDialog field. onAuthStart shows a wait dialog unless the activity is finishing or one is
 * already showing. Completion switches the note transfer to the current account's note list,
 * dismisses the dialog, finishes login and records an analytics event, while failure dismisses the
 * dialog and shows a toast. LoginActivity creates one for each new intent that reaches its
 * gmailLogin.
 */
package org.quadarix.gnotes.activity;

import org.quadarix.gnotes.GNotesApplication;
import org.quadarix.gnotes.R;
import org.quadarix.gnotes.analytics.AppLog;
import org.quadarix.gnotes.analytics.GoogleAnalyticsHelper;
import org.quadarix.gnotes.dialog.ProgressDialogBuilder;
import org.quadarix.gnotes.helper.NoteTransferManager;
import org.quadarix.gnotes.util.ActivityUtils;
import org.quadarix.gnotes.util.ToastUtils;
import org.quadarix.gnotes.xoauth.AuthResult;
import org.quadarix.gnotes.xoauth.gmail.GMailBrowserLogin;

final class GMailAuthCallback implements GMailBrowserLogin.Callback {
    final LoginActivity activity;

    GMailAuthCallback(LoginActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onAuthStart() {
        if (!activity.isFinishing()) {
            // Returning early keeps a repeated start from stacking a second dialog on the visible
            // one.
            if (activity.progressDialog != null && activity.progressDialog.isShowing())
                return;
            activity.progressDialog = new ProgressDialogBuilder(
                    activity).
                    setMessage(
                            activity.getString(R.string.please_wait)).getDialog();
            activity.progressDialog.setOnCancelListener(new LoginCancelListener(activity));
            activity.progressDialog.show();
        }
    }

    @Override
    public final void onAuthCompleted(AuthResult result) {
        AppLog.logEmailSyncError("Authorize GMail by Browser,  #onAuthCompleted");
        NoteTransferManager.getInstance().switchToNoteList(GNotesApplication.getInstance().getAccountId());
        activity.dismissProgressDialog();
        ActivityUtils.finishLogin(activity);
        GoogleAnalyticsHelper.sendEvent("account", "XOAuth", "browser");
    }

    @Override
    public final void onAuthFailed() {
        activity.dismissProgressDialog();
        ToastUtils.showToast(R.string.preferences_authorize_faild);
    }
}
