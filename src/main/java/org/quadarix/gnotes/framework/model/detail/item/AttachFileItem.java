/*
 * Detail-list row wrapping one file attachment. getData and getAttachment return the same object,
 * and the ATTACH_FILE type makes the layout measure reserve a fixed non-image height.
 */
package org.quadarix.gnotes.framework.model.detail.item;

import org.quadarix.gnotes.attachment.Attachment2;

public final class AttachFileItem implements DetailItem {

    private Attachment2 attachment;

    public AttachFileItem(Attachment2 attachment) {
        this.attachment = attachment;
    }

    @Override
    public Object getData() {
        return attachment;
    }

    public Attachment2 getAttachment() {
        return attachment;
    }

    @Override
    public ItemType getType() {
        return ItemType.ATTACH_FILE;
    }
}
