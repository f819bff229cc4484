/*
 * Holds a batch of checklist item changes, adding to the base BatchModel a collection of item ids
 * to delete. hasChanged is true when the base reports changes or any id is pending deletion.
 * getDeleted and getDelete return the same collection.
 */
package org.quadarix.gnotes.sync.model;

import java.util.ArrayList;
import java.util.Collection;

import org.quadarix.gnotes.attachment.ChecklistItem;

public class ChecklistItemBatchModel extends BatchModel<ChecklistItem> {

    private Collection<String> delete = new ArrayList<String>();

    @Override
    public boolean hasChanged() {
        return super.hasChanged() || !delete.isEmpty();
    }

    @Override
    public Collection<String> getDeleted() {
        return delete;
    }

    public Collection<String> getDelete() {
        return delete;
    }

    /**
     * The collection is stored by reference, so later edits by the caller show up in hasChanged
     * and getDeleted.
     */
    public void setDelete(Collection<String> deleted) {
        this.delete = deleted;
    }

    @Override
    public String toString() {
        return "ChecklistItemBatchModel{\n" +
                " delete=" + delete +
                '}' + " " + super.toString();
    }
}
