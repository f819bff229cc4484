/*
 * Detail-list row wrapping one image attachment. getData and getAttachment return the same object,
 * and the ATTACH_IMAGE type makes the layout measure size it from the list width.
 */
package org.quadarix.gnotes.framework.model.detail.item;

import org.quadarix.gnotes.attachment.Attachment2;

public final class AttachImageItem implements DetailItem {

    private Attachment2 attachment;

    public AttachImageItem(Attachment2 attachment) {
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
        return ItemType.ATTACH_IMAGE;
    }
}
