/*
 * Watches one attachment upload and asks the screen to save the note when the job changes state or
 * returns a result for that attachment.
 */
package org.quadarix.gnotes.framework.view.detail;

import android.text.TextUtils;

import org.quadarix.gnotes.attachment.Attachment2;
import org.quadarix.gnotes.sync.attachment.JobListener;
import org.quadarix.gnotes.sync.attachment.JobStatus;
import org.quadarix.gnotes.sync.attachment.model.UpDownResponse;

final class AttachmentJobCallback implements JobListener {

    final AttachmentActionListener owner;
    final Attachment2 attachment;

    AttachmentJobCallback(AttachmentActionListener owner, Attachment2 att) {
        this.owner = owner;
        this.attachment = att;
    }

    /**
     * Any status change triggers a save, whichever job id it carries, unlike onResult.
     */
    @Override
    public void onStatusChanged(String jobId, JobStatus status) {
        owner.collectionView.callback.onSaveRequested();
    }

    @Override
    public void onProgress(String jobId, int percentage) { }

    @Override
    public void onError(String jobId, Exception e) { }

    @Override
    public void onResult(String jobId, UpDownResponse response) {
        // A result counts only when its job id matches the attachment's sid and a response
        // arrived; a null response or another job's id is ignored.
        if (TextUtils.equals(attachment.sid, jobId)) {
            if (response != null) {
                owner.collectionView.callback.onSaveRequested();
            }
        }
    }
}
