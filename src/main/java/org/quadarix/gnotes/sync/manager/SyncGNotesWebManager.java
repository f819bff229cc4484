/*
 * Runs a sync against the web backend through BatchHelper: remote changes are pulled into a new
 * SyncChangedModel before local changes are posted, and that model is returned. Both parameters of
 * doSyncGNotes are ignored.
 */
package org.quadarix.gnotes.sync.manager;

import org.quadarix.gnotes.GNotesApplication;
import org.quadarix.gnotes.analytics.AppLog;
import org.quadarix.gnotes.sync.BatchHelper;
import org.quadarix.gnotes.sync.model.SyncChangedModel;

public class SyncGNotesWebManager extends SyncManager {
    private BatchHelper batchHelper;
 
    @Override
    public void instance(GNotesApplication application) {
        super.instance(application);
        // batchHelper exists only after this runs, so instance must be called before doSyncGNotes.
        batchHelper = new BatchHelper();
    }

    @Override
    public SyncChangedModel doSyncGNotes(long userId, int currentAccountId) {
        AppLog.logSyncError(">>>>>>>>>>>>>>>>>>>Start Sync");
        SyncChangedModel changedModel = new SyncChangedModel();
        batchHelper.pullRemoteChanged(changedModel);
        batchHelper.postLocalChanged();
        AppLog.logSyncError("Finish Sync<<<<<<<<<<<<<<<<<<<<");
        return changedModel;
    }

}
