/*
 * Shows a password dialog for the current account as soon as the activity is created. OK hands the
 * typed text to verifyPassword through a click listener, and closing the dialog goes to one of two
 * dismiss handlers, chosen once by the clear_security extra. verifyPassword starts the check in
 * the background and reports to a shared callback. onClearSecurity drops the lock pattern and the
 * lock preference and marks the result OK. The static helpers take the activity and work on its
 * fields.
 */
package org.quadarix.gnotes;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import org.quadarix.gnotes.account.AccountManager2;
import org.quadarix.gnotes.account.SignInTask;
import org.quadarix.gnotes.attachment.User;
import org.quadarix.gnotes.prefs.AppPreferences;
import org.quadarix.widget.GNotesDialog;
import org.quadarix.widget.LockPatternUtils;

/**
 * Asks for the account password again after the stored one was refused, checks it (the notes
 * server for a notes account, IMAP for a mail account) and, when it passes, stores it with the new
 * token. With the extra clear_security, a passing password clears the app lock instead.
 */
public class RetrieveAuthDialogActivity extends Activity {
    public static final String EXTRA_CLEAR_SECURITY = "clear_security";

    GNotesApplication app3;
    User accountInfo;
    EditText passwordEdit;
    GNotesDialog dialog;
    GNotesDialog resetDialog;
    boolean clearSecurity;
    /**
     * Starts as RESULT_CANCELED, and only onClearSecurity moves it to RESULT_OK.
     */
    int resultCode = RESULT_CANCELED;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        app3 = GNotesApplication.getInstance();
        // The dialog text names this user and verifyPassword reads its loginType, so a current
        // user must exist before this activity starts.
        accountInfo = app3.getAccount().getCurrentUser();
        clearSecurity = getIntent().getBooleanExtra(EXTRA_CLEAR_SECURITY, false);

        View content = getLayoutInflater().inflate(R.layout.dialog_layout_reset_lock, null);
        ((TextView) content.findViewById(R.id.content)).setText(
                getString(R.string.retrieve_auth_content, accountInfo.userName));
        passwordEdit = (EditText) content.findViewById(R.id.password_edit);
        dialog = new GNotesDialog(this);
        dialog.setTitle(R.string.retrieve_auth_title);
        dialog.setView(content);
        dialog.setPositiveButton(android.R.string.ok, new RetrieveAuthPasswordClickListener(this));
        dialog.setNegativeButton(android.R.string.cancel, null);
        // The choice of dismiss handler is fixed here at creation; the extra is not read again.
        dialog.setOnDismissListener(clearSecurity ? new RetrieveAuthDismissHandler(this)
                : new RetrieveAuthDismissListener(this));
        dialog.show();
    }

    /**
     * A plain mail account (login type 1) is checked against its IMAP server; others sign in to
     * the notes server with the account's domain.
     */
    static void verifyPassword(RetrieveAuthDialogActivity activity, String password) {
        // One callback instance serves both branches, so the result handling is the same whichever
        // check runs.
        RetrieveAuthCallback callback = new RetrieveAuthCallback(activity);
        if (activity.accountInfo.loginType == 1) {
            new VerifyAccountTask(activity, activity, callback).execute();
        } else {
            // The email and the server domain come from the account manager, not from accountInfo.
            AccountManager2 account = activity.app3.getAccount();
            new SignInTask(account.getEmail(), password, account.getServerDomain(), callback)
                    .execute();
        }
    }

    /**
     * Clears the stored lock pattern and switches the lock preference off, both before resultCode
     * is set.
     */
    static void onClearSecurity(RetrieveAuthDialogActivity activity) {
        new LockPatternUtils(activity).clearLock();
        AppPreferences.getInstance().setLockApplication(false);
        // This is the only place the result leaves RESULT_CANCELED.
        activity.resultCode = RESULT_OK;
    }
}
