/*
 * Deferred task that removes one attachment from the edited note and then rebuilds the detail
 * layout. The removal comes first so that the rebuilt layout no longer shows the attachment.
 */
package org.quadarix.gnotes;

import org.quadarix.gnotes.attachment.Attachment2;

final class RemoveAttachmentRunnable implements Runnable {
    final DetailViewCallbacks holder;
    final Attachment2 attachment;

    RemoveAttachmentRunnable(DetailViewCallbacks holder, Attachment2 attachment) {
        this.holder = holder;
        this.attachment = attachment;
    }

    @Override
    public final void run() {
        GNotesDetailActivity activity = holder.activity;
        activity.noteEditor.removeAttachment(attachment);
        activity.refreshLayout();
    }
}
