/*
 * Transaction body for SyncMerger.mergeSyncedJson that writes a merge model's sync records.
 * Deletions by time and label come first, then upserts for added records, then updates.
 */
package org.quadarix.gnotes.service;

import org.quadarix.gnotes.attachment.SyncRecord;
import org.quadarix.gnotes.data.GNotesDatabaseHelper;
import org.quadarix.gnotes.data.RowMapper;
import org.quadarix.gnotes.sync.model.NoteMergeModel;

final class SyncedJsonMergeTask implements RowMapper {
    final SyncMerger merger;
    final NoteMergeModel model;

    SyncedJsonMergeTask(SyncMerger merger, NoteMergeModel model) {
        this.merger = merger;
        this.model = model;
    }

    @Override
    public final Object map(GNotesDatabaseHelper helper) {
        for (SyncRecord syncRecord : this.model.getDeleteNoteSyncedJson()) {
            this.merger.syncDao.delete(syncRecord.getTime(), syncRecord.getLabel());
        }
        for (SyncRecord sync : this.model.getAddNoteSyncedJson()) {
            this.merger.syncDao.upsert(sync);
        }
        for (SyncRecord sync2 : this.model.getUpdateNoteSyncedJson()) {
            this.merger.syncDao.update(sync2);
        }
        // mergeSyncedJson unboxes this true as its own result once all three loops finish.
        return Boolean.valueOf(true);
    }
}
