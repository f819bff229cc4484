/*
 * Collects logs for a feedback mail while a progress dialog is shown, then hands a prepared
 * message to FeedbackMailer. The constructor builds the mailer and the dialog. onPreExecute shows
 * the dialog, and the log collection runs in doInBackground. onResult closes the dialog and passes
 * the support address, subject, body and a login-source label to the mailer.
 */
package org.quadarix.gnotes.feedback;

import android.app.Activity;

import org.quadarix.gnotes.GNotesApplication;
import org.quadarix.gnotes.R;
import org.quadarix.gnotes.attachment.User;
import org.quadarix.gnotes.dialog.ProgressDialogBuilder;
import org.quadarix.gnotes.password.ProState;
import org.quadarix.gnotes.task.BackgroundTask;
import org.quadarix.gnotes.util.SystemUtils;
import org.quadarix.widget.GNotesDialog;

final class FeedbackTask extends BackgroundTask {
    private GNotesDialog progressDialog;
    private FeedbackMailer mailer;

    /**
     * The dialog is built here, so onPreExecute only has to show it and onResult only has to
     * dismiss it.
     */
    FeedbackTask (Activity context) {
        super();
        mailer = new FeedbackMailer(context);

        ProgressDialogBuilder dialogBuilder = new ProgressDialogBuilder(context);
        progressDialog = dialogBuilder.setTitle(
                context.getString(R.string.please_wait))
            .setMessageResId(R.string.dialog_content_collecting_logs)
            .getDialog();
    }

    @Override
    protected void onPreExecute() {
        progressDialog.show();
    }

    @Override
    protected Object doInBackground() {
        return mailer.collectLog();
    }

    @Override
    protected void onResult(Object result) {
        // The dialog is closed before the mailer is called, so it does not stay on screen during
        // the mail step.
        progressDialog.dismiss();
        String supportEmail = SystemUtils
                .getSupportEmail(GNotesApplication.getInstance());
        String sourceLabel = generateSourceLabel();
        // The body is six line breaks followed by a dashed divider.
        mailer.sendEmail(supportEmail, "Feedback", "\n\n\n\n\n\n---------\n",
                sourceLabel);
    }

    // 按当前用户的登录方式生成反馈来源标记
    private String generateSourceLabel() {
        // Stays empty when there is no current user or when the login type is not one of 1 to 5.
        String sourceLabel = "";
        User user = GNotesApplication.getInstance().getAccount()
                .getCurrentUser();
        if (user != null) {
            if (user.loginType == 2) {
                sourceLabel = "Email_XOAuth";
            } else if (user.loginType == 1) {
                sourceLabel = "Email Plain";
            } else if (user.loginType == 5) {
                sourceLabel = "Email Browser";
            } else if (user.loginType == 3) {
                // Type 3 labels carry the user's domain plus a PRO or FREE tag, e.g. domain d1
                // with the flag true gives "GNotes d1 # PRO".
                sourceLabel = "GNotes "
                        + user.domain;
                boolean isPro = ProState.getInstance().isSubscriptionExpired();
                sourceLabel = sourceLabel + " # "
                        + (isPro ? "PRO" : "FREE");
            } else if (user.loginType == 4) {
                sourceLabel = "Local Mode";
            }
        }
        return sourceLabel;
    }
}
