/*
 * Extends the generic batch model for tags with a collection of tag ids to delete, and folds those
 * deletes into the change test and the deleted view that the base class exposes.
 */
package org.quadarix.gnotes.sync.model;

import java.util.ArrayList;
import java.util.Collection;

import org.quadarix.gnotes.sync.entity.Tag;

public class TagBatchModel extends BatchModel<Tag> {
    private Collection<String> delete = new ArrayList<String>();

    public Collection<String> getDelete() {
        return delete;
    }

    public void setDelete(Collection<String> delete) {
        this.delete = delete;
    }

    /**
     * Reports a change when the base batch has one or when at least one delete id is queued.
     */
    @Override
    public boolean hasChanged() {
        return super.hasChanged() || !delete.isEmpty();
    }

    @Override
    public Collection<String> getDeleted() {
        return delete;
    }

    @Override
    public String toString() {
        return "TagBatchModel{\n" +
                " delete=" + delete +
                "} " + super.toString();
    }
}
