/*
 * Holds SyncRecord snapshots of synced notes in added, updated and deleted lists. NoteMergeModel
 * fills them through the live getters. Setters replace a list outright.
 */
package org.quadarix.gnotes.sync.model;

import java.util.ArrayList;
import java.util.List;

import org.quadarix.gnotes.attachment.SyncRecord;

public class NoteSyncedJsonMergeBean {

    private List<SyncRecord> added = new ArrayList<SyncRecord>();
    private List<SyncRecord> updated = new ArrayList<SyncRecord>();
    private List<SyncRecord> deleted = new ArrayList<SyncRecord>();

    public List<SyncRecord> getAdded() {
        return added;
    }

    public void setAdded(List<SyncRecord> added) {
        this.added = added;
    }

    public List<SyncRecord> getUpdated() {
        return updated;
    }

    public void setUpdated(List<SyncRecord> updated) {
        this.updated = updated;
    }

    public List<SyncRecord> getDeleted() {
        return deleted;
    }

    public void setDeleted(List<SyncRecord> deleted) {
        this.deleted = deleted;
    }

    /**
     * True only when all three lists are empty, which NoteMergeModel exposes as isJsonBeanEmpty.
     */
    public boolean isEmpty(){
        return added.isEmpty() && updated.isEmpty() && deleted.isEmpty();
    }
}
