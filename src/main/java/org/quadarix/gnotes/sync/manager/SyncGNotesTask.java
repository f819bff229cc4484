/*
 * Runs one sync for a user as a background task, keeping all shared state on the given
 * SyncManager. preExecute reports state 0 to the state listeners. doInbackground marks the manager
 * as synchronizing while the subclass's doSyncGNotes runs. postExecute passes the result and mode
 * to notifySynchronized and then reports state 3.
 */
package org.quadarix.gnotes.sync.manager;

import org.quadarix.task.BackgroundTask;
import org.quadarix.gnotes.analytics.AppLog;
import org.quadarix.gnotes.sync.model.SyncChangedModel;

class SyncGNotesTask implements BackgroundTask<SyncChangedModel> {

    final SyncManager syncManager;
    private long mUserId;
    int syncMode;

    SyncGNotesTask(SyncManager syncManager,long userId,int syncMode) {
        this.syncManager = syncManager;
        this.mUserId = userId;
        this.syncMode = syncMode;
    }

    @Override
    public void preExecute() {
        AppLog.debug(syncManager.TAG, "preExecute");
        // sync started
        syncManager.syncStateCallback(0);
    }

    @Override
    public SyncChangedModel doInbackground() {
        // The finally block clears the flag even when doSyncGNotes throws; without it,
        // isSynchronizing() would keep returning true after a failed run.
        try {
            syncManager.isSynchronizing = true;
            return syncManager.doSyncGNotes(mUserId ,syncMode);
        } finally {
            syncManager.isSynchronizing = false;
        }
    }

    @Override
    public void postExecute(SyncChangedModel result) {
        AppLog.debug(syncManager.TAG, "postExecute");
        syncManager.notifySynchronized(result, syncMode);
        // sync finished
        syncManager.syncStateCallback(3);
    }

    @Override
    public boolean isQuiet() {
        return false;
    }

    @Override
    public boolean doFirstPhaseInBackground() {
        return true;
    }

    @Override
    public void onCancel(Boolean isFirstPhase) {
        AppLog.debug(syncManager.TAG, "onCancel");
    }
}
