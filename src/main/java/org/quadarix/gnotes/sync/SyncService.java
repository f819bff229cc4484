/*
 * Singleton that decides whether a sync may run and hands it to a SyncManager chosen from the
 * account state. startSync applies the rules for manual (source 16) and automatic requests, then
 * calls sync on the lazily built manager. The manager's state changes go to registered
 * SyncCallBack listeners and its messages become toasts. It also owns a lazily created
 * BackgroundTaskManager for submitting sync tasks and tracking their status; once shut down, it is
 * rebuilt on next use.
 */
package org.quadarix.gnotes.sync;

import android.widget.Toast;

import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.Future;

import org.quadarix.task.BackgroundTaskListener;
import org.quadarix.task.BackgroundTask2;
import org.quadarix.task.BackgroundTaskManager;
import org.quadarix.gnotes.GNotesApplication;
import org.quadarix.gnotes.R;
import org.quadarix.gnotes.account.AccountManager2;
import org.quadarix.gnotes.util.ToastUtils;
import org.quadarix.gnotes.analytics.AppLog;
import org.quadarix.gnotes.preference.SyncPreferences;
import org.quadarix.gnotes.helper.NetworkSyncMonitor;
import org.quadarix.gnotes.util.SystemUtils;
import org.quadarix.gnotes.sync.exception.EmailSyncException;
import org.quadarix.gnotes.sync.manager.SyncEmailManager;
import org.quadarix.gnotes.sync.manager.SyncGNotesWebManager;
import org.quadarix.gnotes.sync.manager.SyncManager;
import org.quadarix.gnotes.sync.model.SyncChangedModel;

public class SyncService
{
    private static final String TAG = SyncService.class.getSimpleName();

    private static SyncService staticService;

    public static SyncService getInstance()
    {
        if (staticService == null) {
            staticService = new SyncService();
        }
        return staticService;
    }

    private GNotesApplication mApplication;
    private AccountManager2 mAccountManager;
    private BackgroundTaskManager backgroundTaskManager;

    private SyncService()
    {
        syncCallBack = new HashSet<SyncService.SyncCallBack>();
        mNotesSyncManager = null;
        warningThisTime = true;
        mApplication = GNotesApplication.getInstance();
        mAccountManager = GNotesApplication.getInstance().getAccount();
    }

    /**
     * Created on first use and again after shutDownBackgroundTaskManager sets the field to null.
     */
    private BackgroundTaskManager getBackgroundTaskManager()
    {
        if (backgroundTaskManager == null) {
            backgroundTaskManager = new BackgroundTaskManager();
        }
        return backgroundTaskManager;
    }

    public void addBackgroundTaskStatusListener(BackgroundTaskListener listener)
    {
        getBackgroundTaskManager().addListener(listener);
    }

    public void removeBackgroundTaskStatusListener(BackgroundTaskListener listener)
    {
        getBackgroundTaskManager().removeListener(listener);
    }
    
    public Future<SyncChangedModel> submit(BackgroundTask2<SyncChangedModel> task)
    {
        return getBackgroundTaskManager().execute(task);
    }

    public void shutDownBackgroundTaskManager(BackgroundTaskListener listener)
    {
        if (backgroundTaskManager != null) {
            backgroundTaskManager.removeListener(listener);
            backgroundTaskManager.shutdown();
            backgroundTaskManager = null;
        }
    }

    private SyncManager mNotesSyncManager;

    /**
     * Returns null when the account state yields no manager or when its setup throws
     * EmailSyncException; each such call tries to build one again.
     */
    public SyncManager getSyncManager()
    {
        if (mNotesSyncManager == null) {
            createSyncManager();
        }
        return mNotesSyncManager;
    }

    /**
     * Dropping the cached manager makes the next getSyncManager call choose and set up a new one
     * from the current account state.
     */
    public void removeSyncManager()
    {
        mNotesSyncManager = null;
    }

    public interface SyncCallBack
    {
        public void needSetAccount();

        public void needChangeWifiSetting();

        public void syncStateCallback(int syncState);
    }

    /**
     * Listeners are held in a HashSet, so adding the same callback twice registers it once and
     * notification order is unspecified.
     */
    private Set<SyncCallBack> syncCallBack;

    public void addSyncCallback(SyncCallBack callback)
    {
        syncCallBack.add(callback);
    }

    public void removeSyncCallback(SyncCallBack callback)
    {
        syncCallBack.remove(callback);
    }

    /**
     * Both calls go through getSyncManager, so checking the state can itself trigger creation of a
     * manager.
     */
    public boolean isSynchronizing()
    {
        return getSyncManager() != null && getSyncManager().isSynchronizing();
    }

    /**
     * Only clears the manager's synchronizing flag; nothing happens when no manager can be
     * created.
     */
    public void stopSync()
    {
        if (getSyncManager() != null) {
            getSyncManager().setSynchronizing(false);
        }
    }

    /**
     * Set true at construction and cleared after the first Wi-Fi-only toast; nothing here sets it
     * back, so automatic syncs warn at most once per service instance.
     */
    private boolean warningThisTime;

    /**
     * Returns true only when manager.sync was called. Manual requests (16) need storage, an
     * account, an allowed network and, under Wi-Fi-only, a Wi-Fi connection. Automatic requests
     * need an account and an allowed network; their Wi-Fi check applies only when manual-only sync
     * is off. Example: src 2 with manual-only on sets needSync, skips the Wi-Fi check, then fails
     * the test at the end and returns false.
     */
    boolean startSync(int src)
    {
        boolean needSync = false;
        // 16 marks a sync started manually by the user
        if (src == 16) {
            if (!SystemUtils.isExternalStorageAvailable()) {
                Toast.makeText(mApplication, R.string.insert_sd_card, Toast.LENGTH_SHORT).show();
                return needSync;
            }
            // With no account, a manual sync stops here and asks listeners to set one up.
            if (mAccountManager.hasNoAccount()) {
                syncCallBackSetAccount();
                return needSync;
            }
            else {
                if (!NetworkSyncMonitor.isSyncAllowed()) {
                    Toast.makeText(mApplication, mApplication.getString(R.string.network_unabled),
                            Toast.LENGTH_LONG).show();
                    return needSync;
                }
                needSync = true;
                // A manual sync under Wi-Fi-only with no Wi-Fi asks listeners to change the
                // setting instead of syncing.
                if (SyncPreferences.getInstance().isWifiOnly() && !NetworkSyncMonitor.isWifiAvailable()) {
                    syncCallBackSetWifi();
                    return false;
                }
            }
        }
        else if (!mAccountManager.hasNoAccount() && NetworkSyncMonitor.isSyncAllowed()) {
            needSync = true;
            if (!SyncPreferences.getInstance().isSyncManually()) {
                if (SyncPreferences.getInstance().isWifiOnly() && !NetworkSyncMonitor.isWifiAvailable()) {
                    if (warningThisTime) {
                        Toast.makeText(mApplication, mApplication.getString(R.string.wifi_unabled),
                                Toast.LENGTH_SHORT).show();
                        warningThisTime = false;
                    }
                    return false;
                }
            }
        }
        // A null manager, from no usable account type or a failed setup, also ends here with
        // false.
        SyncManager manager = getSyncManager();
        if (manager != null) {
            if (needSync) {
                if (!SyncPreferences.getInstance().isSyncManually() || src == 16) {
                    manager.sync(src);
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * The manager is stored before instance() runs; if that call throws, it is dropped so a later
     * call can create it again.
     */
    public SyncManager createSyncManager()
    {
        mNotesSyncManager = getSyncMangerInstance();
        try {
            if (mNotesSyncManager != null) {
                mNotesSyncManager.instance(mApplication);
                // Forwards each state change to every registered SyncCallBack listener and posts
                // each message as a toast.
                mNotesSyncManager.addSyncStateListener(new SyncManager.SyncStateListener()
                {
                    @Override
                    public void onSyncStateCallback(int syncState)
                    {
                        syncStateCallBack(syncState);
                    }

                    @Override
                    public void onSyncMsgCallback(String msg)
                    {
                        ToastUtils.postToast(msg);
                    }
                });
            }

        }
        catch (EmailSyncException e) {
            AppLog.error(TAG, e.getMessage(), e);
            mNotesSyncManager = null;
            ToastUtils.postAuthorizeFailedToast();
        }
        return mNotesSyncManager;
    }

    /**
     * A logged-in web account takes priority over an email sync account. With neither, or with no
     * account at all, it returns null. The lock covers only this choice, not the assignment in
     * createSyncManager.
     */
    private SyncManager getSyncMangerInstance()
    {
        SyncManager manager = null;
        synchronized (SyncManager.class) {
            if (!mAccountManager.hasNoAccount()) {
                if (mAccountManager.isLoggedIn()) {
                    manager = new SyncGNotesWebManager();
                }
                else if (mAccountManager.hasSyncAccount()) {
                    manager = new SyncEmailManager();
                }
            }
        }
        return manager;
    }

    private void syncCallBackSetAccount()
    {
        for (SyncCallBack callback : syncCallBack) {
            callback.needSetAccount();
        }
    }

    private void syncCallBackSetWifi()
    {
        for (SyncCallBack callback : syncCallBack) {
            callback.needChangeWifiSetting();
        }
    }

    final void syncStateCallBack(int syncState)
    {
        for (SyncCallBack callback : syncCallBack) {
            callback.syncStateCallback(syncState);
        }
    }

}
