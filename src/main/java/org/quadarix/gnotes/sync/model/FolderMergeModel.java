/*
 * Collects merged folders into added, updated and deleted lists. The addTo helpers append to added
 * or updated and drop nulls. The deleted list has no helper and is filled through getDeleted() or
 * replaced through setDeleted.
 */
package org.quadarix.gnotes.sync.model;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.quadarix.gnotes.attachment.Folder2;

public class FolderMergeModel {

    private List<Folder2> added = new ArrayList<Folder2>();
    private List<Folder2> updated = new ArrayList<Folder2>();
    private Collection<Folder2> deleted = new ArrayList<Folder2>();

    public List<Folder2> getAdded() {
        return added;
    }

    public void setAdded(List<Folder2> added) {
        this.added = added;
    }

    public List<Folder2> getUpdated() {
        return updated;
    }

    public void setUpdated(List<Folder2> updated) {
        this.updated = updated;
    }

    public Collection<Folder2> getDeleted() {
        return deleted;
    }

    public void setDeleted(Collection<Folder2> deleted) {
        this.deleted = deleted;
    }

    /**
     * A null bean is ignored rather than stored, so consumers of getAdded need not check for null
     * entries that came through this path.
     */
    public void addToAddedFolder(Folder2 bean) {
        if (bean != null) {
            added.add(bean);
        }
    }

    public void addToUpdatedFolder(Folder2 bean) {
        if (bean != null) {
            updated.add(bean);
        }
    }

    /**
     * True only when all three lists are empty; a model holding only deletions still counts as
     * non-empty.
     */
    public boolean isEmpty(){
        return added.isEmpty() && updated.isEmpty() && deleted.isEmpty();
    }

    @Override
    public String toString() {
        return "FolderMergeModel{\n" +
                " added=" + added +
                ", \n updated=" + updated +
                ", \n deleted=" + deleted +
                '}';
    }
}
