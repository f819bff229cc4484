/*
 * Holds the outcome of merging tags: Tag2 entries to add, update and delete, each in its own
 * collection that starts empty. Merging code appends through addToAdded and addToUpdated or
 * replaces whole lists with the setters, then checks isEmpty to skip work when nothing changed.
 */
package org.quadarix.gnotes.sync.model;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.quadarix.gnotes.attachment.Tag2;

public class TagMergeModel {

    private List<Tag2> added = new ArrayList<Tag2>();
    private List<Tag2> updated = new ArrayList<Tag2>();
    private Collection<Tag2> deleted = new ArrayList<Tag2>();

    public List<Tag2> getAdded() {
        return added;
    }

    public void setAdded(List<Tag2> added) {
        this.added = added;
    }

    public List<Tag2> getUpdated() {
        return updated;
    }

    public void setUpdated(List<Tag2> updated) {
        this.updated = updated;
    }

    public Collection<Tag2> getDeleted() {
        return deleted;
    }

    public void setDeleted(Collection<Tag2> deleted) {
        this.deleted = deleted;
    }

    /**
     * Empty only when all three collections are empty; a collection set to null through a setter
     * makes this throw.
     */
    public boolean isEmpty() {
        return added.isEmpty() && updated.isEmpty() && deleted.isEmpty();
    }

    /**
     * Appends to whichever list is current, so after setAdded the caller's own list is the one
     * modified.
     */
    public void addToAdded(Tag2 t) {
        added.add(t);
    }

    public void addToUpdated(Tag2 t) {
        updated.add(t);
    }

    @Override
    public String toString() {
        return "TagMergeModel{\n" +
                " added=" + added +
                ", \n updated=" + updated +
                ", \n deleted=" + deleted +
                '}';
    }
}
