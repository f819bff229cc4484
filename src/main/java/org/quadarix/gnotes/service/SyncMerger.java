/*
 * Entry point for note sync records. Lookups by note sid go straight to NoteSyncDao.
 * mergeSyncedJson applies a merge model's sync record changes in one database transaction through
 * SyncedJsonMergeTask and returns the Boolean that task produces.
 */
package org.quadarix.gnotes.service;

import java.util.Map;
import java.util.Set;

import org.quadarix.gnotes.GNotesApplication;
import org.quadarix.gnotes.attachment.SyncRecord;
import org.quadarix.gnotes.dao.NoteSyncDao;
import org.quadarix.gnotes.data.GNotesDatabaseHelper;
import org.quadarix.gnotes.sync.model.NoteMergeModel;

public final class SyncMerger {
    /**
     * Package-visible so SyncedJsonMergeTask can write through it.
     */
    NoteSyncDao syncDao;
    private GNotesDatabaseHelper database = null;

    public SyncMerger(GNotesApplication app) {
        this.database = app.getDatabase();
        this.syncDao = new NoteSyncDao(this.database);
    }

    public final Map<String, SyncRecord> getSyncRecords(Set<String> nids, long accountId) {
        return this.syncDao.getByNoteSids(nids, accountId);
    }

    public final boolean mergeSyncedJson(NoteMergeModel model) {
        return ((Boolean) this.database.runInTransaction(new SyncedJsonMergeTask(this, model))).booleanValue();
    }
}
