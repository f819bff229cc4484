/*
 * Groups merged notes into added, updated, updating and deleted lists, which NoteMergeModel fills
 * through the live getters. isEmpty checks all four lists. Setters replace a list outright.
 */
package org.quadarix.gnotes.sync.model;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.quadarix.gnotes.attachment.Note2;

public class NoteMergeBean {

    private List<Note2> added = new ArrayList<Note2>();
    private List<Note2> updated = new ArrayList<Note2>();

    /**
     * Kept apart from updated and filled by NoteMergeModel.addToUpdatingNote.
     */
    private List<Note2> updating = new ArrayList<Note2>();

    private Collection<Note2> deleted = new ArrayList<Note2>();

    public List<Note2> getAdded() {
        return added;
    }

    public void setAdded(List<Note2> added) {
        this.added = added;
    }

    public List<Note2> getUpdated() {
        return updated;
    }

    public void setUpdated(List<Note2> updated) {
        this.updated = updated;
    }

    public Collection<Note2> getDeleted() {
        return deleted;
    }

    public void setDeleted(Collection<Note2> deleted) {
        this.deleted = deleted;
    }

    public List<Note2> getUpdating() {
        return updating;
    }

    public void setUpdating(List<Note2> updating) {
        this.updating = updating;
    }

    /**
     * A bean holding only updating notes is not empty, since updating is checked together with the
     * other three lists.
     */
    public boolean isEmpty(){
        return added.isEmpty() && updated.isEmpty() && updating.isEmpty() && deleted.isEmpty();
    }

    @Override
    public String toString() {
        return "NoteMergeBean{\n" +
                " added=" + added +
                ", \n updated=" + updated +
                ", \n updating=" + updating +
                ", \n deleted=" + deleted +
                '}';
    }
}
