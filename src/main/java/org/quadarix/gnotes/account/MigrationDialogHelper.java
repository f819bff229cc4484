/*
 * Decides after sign-in whether data from the previously used remote account should move to the
 * current account, and drives that move. checkMigration either starts the transfer at once, asks
 * the user with a dialog, or opens the main screen. The dialog's listeners and MigrationCallback
 * call back into startMigration and share the waitDialog field. dispose closes that dialog and
 * cancels any running transfer.
 */
package org.quadarix.gnotes.account;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

import org.quadarix.gnotes.GNotesApplication;
import org.quadarix.gnotes.R;
import org.quadarix.gnotes.analytics.AppLog;
import org.quadarix.gnotes.analytics.FlurryWrapper;
import org.quadarix.gnotes.attachment.Folder2;
import org.quadarix.gnotes.attachment.Note2;
import org.quadarix.gnotes.attachment.User;
import org.quadarix.gnotes.data.GNotesDatabaseHelper;
import org.quadarix.gnotes.helper.NoteTransferManager;
import org.quadarix.gnotes.util.ActivityUtils;
import org.quadarix.gnotes.prefs.AppPreferences;
import org.quadarix.widget.GNotesDialog;

public class MigrationDialogHelper {
    private static final String TAG = MigrationDialogHelper.class.getSimpleName();
    GNotesDialog waitDialog;
    /**
     * The app, account and database are fetched once, when the helper is built.
     */
    private GNotesApplication app = GNotesApplication.getInstance();
    private AccountManager2 accountInfo = this.app.getAccount();
    private GNotesDatabaseHelper database = this.app.getDatabase();

    public final void dispose() {
        dismissWaitDialog();
        NoteTransferManager.getInstance().cancelTransfer();
    }

    public final void checkMigration(Activity activity) {
        boolean needMigration;
        User previousUser = AppPreferences.getInstance().getPreviousUser();
        // Data of the previous remote account is offered for migration if it has folders or notes
        if (previousUser.hasRemoteLogin()) {
            // Notes are queried only when the previous user has no folders. For example, 0 folders
            // and 3 notes still give needMigration true.
            if (Folder2.queryFolders(previousUser.id, null, null, this.database).size() > 0) {
                needMigration = true;
            } else if (Note2.queryByUser(previousUser.id, null, null, null, this.database).size() > 0) {
                needMigration = true;
            } else {
                needMigration = false;
            }
        } else {
            needMigration = false;
        }
        if (needMigration) {
            // With this extra set to true, the question is skipped and the migration starts at
            // once.
            boolean transfer = activity.getIntent().getBooleanExtra("transfer_to_gnotes", false);
            if (transfer) {
                startMigration(activity);
            } else {
                GNotesDialog dialog = new GNotesDialog(activity);
                dialog.setTitle(R.string.ui_date_migrate_title);
                String message = activity.getString(R.string.ui_date_migrate_message);
                User previousUser2 = AppPreferences.getInstance().getPreviousUser();
                dialog.setMessage(String.format(message, new Object[]{previousUser2.userName}));
                dialog.setPositiveButton(android.R.string.ok, new StartMigrationClickListener(this, activity));
                dialog.setNegativeButton(android.R.string.cancel, new CancelMigrationClickListener(this, activity));
                dialog.setOnCancelListener(new MigrationCancelListener(this, activity));
                dialog.setCanceledOnTouchOutside(false);
                dialog.show();
            }
        } else {
            ActivityUtils.openMainActivity(activity);
        }
        // Runs on every path, including right after the dialog is shown and before the user has
        // answered it.
        NoteTransferManager.getInstance().switchToNoteList(this.accountInfo.getAccountId());
        try {
            // The analytics event counts one hit for the account's domain. Any exception here is
            // only logged at debug level, so it never ends checkMigration early.
            Map<String, String> map = new HashMap<>();
            map.put(this.accountInfo.getDomain(), "+1");
            FlurryWrapper.logEvent(activity, "user_domain_name", map);
        } catch (Exception e) {
            AppLog.debug(TAG, e.toString(), e);
        }
    }

    final void startMigration(Activity activity) {
        // Copies from the previous user's id to the current account id. Progress and completion go
        // to a MigrationCallback bound to this helper.
        User previousUser = AppPreferences.getInstance().getPreviousUser();
        NoteTransferManager.getInstance().startTransfer(previousUser.id, this.app.getAccountId(), new MigrationCallback(this, activity));
    }

    final void dismissWaitDialog() {
        if (this.waitDialog != null && this.waitDialog.isShowing()) {
            this.waitDialog.dismiss();
        }
    }
}
