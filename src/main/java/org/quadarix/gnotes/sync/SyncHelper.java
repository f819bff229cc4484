/*
 * Starts sync from the UI or from automatic triggers through a lazily created singleton. It checks
 * the account state, then delegates to SyncService.startSync, passing 16 for manual syncs and the
 * caller's source code otherwise. Without an account, a manual request shows a dialog that leads
 * to the login screen.
 */
package org.quadarix.gnotes.sync;

import android.app.Activity;
import android.view.View;

import org.quadarix.gnotes.GNotesApplication;
import org.quadarix.gnotes.R;
import org.quadarix.gnotes.account.AccountManager2;
import org.quadarix.gnotes.attachment.User;
import org.quadarix.gnotes.password.ProDialogManager;
import org.quadarix.gnotes.password.ProState;
import org.quadarix.gnotes.util.ActivityUtils;
import org.quadarix.widget.GNotesDialog;

public class SyncHelper
{
    private static SyncHelper staticInstance = null;
    private AccountManager2 mAccountManager;
    
    /**
     * Lazily creates the single instance on first call; the account manager is read then and
     * reused for every later check.
     */
    public static SyncHelper getInstance()
    {
        if (staticInstance == null) {
            staticInstance = new SyncHelper();
        }
        return staticInstance;
    }
    
    private SyncHelper()
    {
        mAccountManager = GNotesApplication.getInstance().getAccount();
    }
    
    /**
     * Returns false when no account exists; otherwise returns whether SyncService actually
     * launched the sync.
     */
    public boolean syncManual(final Activity activity, final View syncAnimationView)
    {
        if (mAccountManager.hasNoAccount()) {
            showSignSuggestDialog(activity);
            return false;
        }
        else {
            ProDialogManager.getInstance();
            SyncService syncService = SyncService.getInstance();
            // 16 marks a sync started manually by the user
            return syncService.startSync(16);
        }
    }
    
    /**
     * Starts a sync when the user has a remote login, or has a third-party account whose
     * subscription has expired. It returns true in those two cases even if startSync declines, and
     * false otherwise without starting anything.
     */
    public boolean syncAutomatic(int src)
    {
        boolean isResult = true;
        User account = mAccountManager.getCurrentUser();
        if (account.hasRemoteLogin()) {
            SyncService syncService = SyncService.getInstance();
            syncService.startSync(src);
        }
        else if (account.isThirdParty() && ProState.getInstance().isSubscriptionExpired()) {
            SyncService syncService = SyncService.getInstance();
            syncService.startSync(src);
        }
        else {
            isResult = false;
        }
        return isResult;
    }
    
    private void showSignSuggestDialog(final Activity activity)
    {
        final GNotesDialog dialog = new GNotesDialog(activity);
        dialog.setTitle(R.string.sign_in_or_up);
        dialog.setMessage(R.string.dailog_message_sync_warn);
        dialog.setPositiveButton(R.string.ok, new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                ActivityUtils.startLogin(activity);
                dialog.dismiss();
            }
        });
        dialog.setNegativeButton(R.string.cancel, null);
        dialog.show();
    }
    
}
