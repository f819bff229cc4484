/*
 * Positive-button handler for the upload confirmation dialog. A tap starts the manual upload of
 * the attachment, reporting to the given listener, then closes the dialog.
 */
package org.quadarix.gnotes.util;

import android.view.View;

import org.quadarix.gnotes.attachment.Attachment2;
import org.quadarix.gnotes.sync.attachment.JobListener;
import org.quadarix.gnotes.sync.manager.AttachmentFileSyncManager;
import org.quadarix.widget.GNotesDialog;

final class UploadConfirmListener implements View.OnClickListener {
    final Attachment2 attachment;
    final JobListener listener;
    /**
     * The dialog this listener belongs to; it is dismissed after the upload starts.
     */
    final GNotesDialog dialog;

    UploadConfirmListener(Attachment2 attachment, JobListener listener, GNotesDialog dialog) {
        this.attachment = attachment;
        this.listener = listener;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View v) {
        AttachmentFileSyncManager.getInstance().uploadAttachmentManual(attachment, listener);
        dialog.dismiss();
    }
}
