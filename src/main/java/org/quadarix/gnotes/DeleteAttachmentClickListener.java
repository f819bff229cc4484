/*
 * Click handler for an attachment's delete control. It removes nothing itself and only hands the
 * attachment to the holder's deferAttachAction.
 */
package org.quadarix.gnotes;

import android.view.View;

import org.quadarix.gnotes.attachment.Attachment2;

final class DeleteAttachmentClickListener implements View.OnClickListener {
    final DetailViewCallbacks holder;
    final Attachment2 attachment;

    DeleteAttachmentClickListener(DetailViewCallbacks holder, Attachment2 attachment) {
        this.holder = holder;
        this.attachment = attachment;
    }

    @Override
    public final void onClick(View v) {
        holder.deferAttachAction(attachment);
    }
}
