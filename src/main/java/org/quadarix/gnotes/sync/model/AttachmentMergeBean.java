/*
 * Sorts attachment records into added, updated and deleted lists during a merge; NoteMergeModel
 * fills them through its addTo methods, using the live lists returned by the getters. isEmpty is
 * true only when all three lists are empty. Setters replace a list outright, so later additions go
 * to the new list.
 */
package org.quadarix.gnotes.sync.model;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.quadarix.gnotes.attachment.Attachment2;

public class AttachmentMergeBean {

    private List<Attachment2> added = new ArrayList<Attachment2>();
    private List<Attachment2> updated = new ArrayList<Attachment2>();
    private Collection<Attachment2> deleted = new ArrayList<Attachment2>();

    public List<Attachment2> getAdded() {
        return added;
    }

    public void setAdded(List<Attachment2> added) {
        this.added = added;
    }

    public List<Attachment2> getUpdated() {
        return updated;
    }

    public void setUpdated(List<Attachment2> updated) {
        this.updated = updated;
    }

    public Collection<Attachment2> getDeleted() {
        return deleted;
    }

    public void setDeleted(Collection<Attachment2> deleted) {
        this.deleted = deleted;
    }

    public boolean isEmpty(){
        return added.isEmpty() && updated.isEmpty() && deleted.isEmpty();
    }

    /**
     * Only added and updated attachments contribute; deleted ones are ignored. The HashSet
     * collapses duplicates, so three attachments where two share note "n1" and one has "n2" yield
     * {n1, n2}. A null noteSid is stored as a null entry.
     */
    public Set<String> getRelatedNoteSids() {
        Set<String> noteSids = new HashSet<String>();
        for (Attachment2 model : added) {
            noteSids.add(model.noteSid);
        }
        for (Attachment2 model : updated) {
            noteSids.add(model.noteSid);
        }
        return noteSids;
    }

    @Override
    public String toString() {
        return "AttachmentMergeBean{\n" +
                " added=" + added +
                ", \n updated=" + updated +
                ", \n deleted=" + deleted +
                '}';
    }
}
