/*
 * Watches one attachment's upload or download job and reloads the open note when that job's result
 * arrives. Status, progress and error callbacks do nothing, so a failed job leaves the note
 * unchanged.
 */
package org.quadarix.gnotes;

import org.quadarix.gnotes.attachment.Attachment2;
import org.quadarix.gnotes.sync.attachment.JobListener;
import org.quadarix.gnotes.sync.attachment.JobStatus;
import org.quadarix.gnotes.sync.attachment.model.UpDownResponse;

final class AttachmentJobListener implements JobListener {
    final GNotesDetailActivity activity;
    final Attachment2 attachment;

    AttachmentJobListener(GNotesDetailActivity activity, Attachment2 attachment) {
        this.activity = activity;
        this.attachment = attachment;
    }

    @Override
    public final void onStatusChanged(String uniqueId, JobStatus status) {
    }

    @Override
    public final void onProgress(String uniqueId, int progress) {
    }

    @Override
    public final void onError(String uniqueId, Exception e) {
    }

    @Override
    public final void onResult(String uniqueId, UpDownResponse response) {
        // A null response, or one carrying another attachment id, is dropped, so each listener
        // reacts only to its own attachment.
        if (response == null || response.getAttachId() != attachment.attachmentId) {
            return;
        }
        // runOnUiThread moves the reload onto the main thread, which view work needs, and runs it
        // at once if already there.
        activity.runOnUiThread(new RefreshAttachmentRunnable(this));
    }
}
