/*
 * Verifies an e-mail account off the main thread by storing the credentials on the application
 * account and asking an ImapStoreClient to check settings, while the presenter's progress dialog
 * is shown. On success it switches the account to e-mail login mode, activates it, rebuilds the
 * sync manager, opens the note list and finishes the login activity; on failure it shows a toast.
 * The shared dialog is dismissed at the end unless the task was cancelled, in which case
 * cancelSignIn has already dismissed it.
 */
package org.quadarix.gnotes.framework.auth;

import com.fsck.k9.c.o;

import org.quadarix.gnotes.GNotesApplication;
import org.quadarix.gnotes.R;
import org.quadarix.gnotes.account.AccountManager2;
import org.quadarix.gnotes.analytics.AppLog;
import org.quadarix.gnotes.analytics.GoogleAnalyticsHelper;
import org.quadarix.gnotes.async.SimpleAsyncTask;
import org.quadarix.gnotes.dialog.ProgressDialogBuilder;
import org.quadarix.gnotes.helper.NoteTransferManager;
import org.quadarix.gnotes.sync.SyncService;
import org.quadarix.gnotes.sync.client.ImapStoreClient;
import org.quadarix.gnotes.util.ActivityUtils;
import org.quadarix.gnotes.util.TextHelper;

final class EmailSignInTask extends SimpleAsyncTask {
    private String email;
    private String password;
    final EmailSignInPresenter presenter;

    public EmailSignInTask(EmailSignInPresenter presenter, String email, String password) {
        this.presenter = presenter;
        this.email = email;
        this.password = password;
    }

    @Override
    protected final void onPreExecute() {
        if (isCancelled()) {
            return;
        }
        // The dialog is made non-cancelable so the user cannot close it while verification runs;
        // it is closed through the presenter's dismissProgressDialog.
        if (presenter.progressDialog == null) {
            presenter.progressDialog = new ProgressDialogBuilder(presenter.view.getHostActivity())
                    .setMessageResId(R.string.please_wait).getDialog();
            presenter.progressDialog.setCancelable(false);
        }
        if (!presenter.progressDialog.isShowing()) {
            presenter.progressDialog.show();
        }
    }

    @Override
    protected final Object doInBackground() {
        return verifyAccount();
    }

    @Override
    protected final void onPostExecute(Object result) {
        Boolean authorized = (Boolean) result;
        // A cancelled task leaves the UI alone, because cancelSignIn already dismissed the dialog.
        if (isCancelled()) {
            return;
        }
        if (authorized) {
            AccountManager2 accountManager2 = GNotesApplication.getInstance().getAccount();
            // login type used for e-mail accounts
            accountManager2.setLoginType(1);
            accountManager2.activateAccount(null);
            SyncService.getInstance().createSyncManager();

            NoteTransferManager.getInstance().switchToNoteList(accountManager2.getAccountId());
            ActivityUtils.finishLogin(presenter.view.getHostActivity());

            GoogleAnalyticsHelper.sendEvent("account", "email", TextHelper.getEmailDomain(email));
        } else {
            presenter.showToast(R.string.preferences_authorize_faild);
        }
        presenter.dismissProgressDialog();
    }

    private Boolean verifyAccount() {
        if (isCancelled()) {
            return false;
        }
        ImapStoreClient imap = new ImapStoreClient();
        // The credentials are written to the shared application account before the check and stay
        // there even if the check fails.
        GNotesApplication.getInstance().getAccount().setEmail(email);
        GNotesApplication.getInstance().getAccount().setPassword(password);
        try {
            imap.checkSettings();
        } catch (o e) {
            String error = "SignInWithEmail.ErrorCode: MessagingException " + e.getMessage();
            GoogleAnalyticsHelper.sendScreenView(error);
            AppLog.error(EmailSignInPresenter.TAG, error, e);
            return false;
        }
        return true;
    }
}
