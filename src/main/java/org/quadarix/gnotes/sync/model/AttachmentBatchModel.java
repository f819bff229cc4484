/*
 * Holds a batch of attachment changes, adding to the base BatchModel a collection of attachment
 * ids to delete. hasChanged reports true when the base does or when any id is pending deletion.
 * getDeleted returns the same collection as getDelete.
 */
package org.quadarix.gnotes.sync.model;

import java.util.ArrayList;
import java.util.Collection;

import org.quadarix.gnotes.attachment.Attachment2;

public class AttachmentBatchModel extends BatchModel<Attachment2> {

    private Collection<String> delete = new ArrayList<String>();

    public Collection<String> getDelete() {
        return delete;
    }

    /**
     * The stored collection is used as given; passing null would make hasChanged and getDeleted
     * unusable.
     */
    public void setDelete(Collection<String> deleted) {
        this.delete = deleted;
    }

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
        return "AttachmentBatchModel{\n" +
                " delete=" + delete +
                '}' + " " + super.toString();
    }
}
