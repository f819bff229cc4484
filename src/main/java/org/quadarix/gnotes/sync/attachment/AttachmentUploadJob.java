/*
 * Queues one attachment upload as an up/down job with a priority and hands the actual transfer to
 * AttachmentSyncManager's upload for the job's source.
 */
package org.quadarix.gnotes.sync.attachment;

import org.quadarix.gnotes.analytics.AppLog;
import org.quadarix.gnotes.sync.attachment.model.UpDownResponse;
import org.quadarix.gnotes.sync.attachment.model.UpDownSource;
import org.quadarix.gnotes.util.AttachmentSyncManager;

/**
 * 附件上传
 */
public class AttachmentUploadJob extends AttachmentUpDownJob {

    public AttachmentUploadJob(UpDownSource upDownSource, int priority) {
        super(upDownSource, priority);
    }

    /**
     * Like the download job, a failed upload is logged and reported as a null result.
     */
    @Override
    protected UpDownResponse syncFile(UpDownSource upDownSource) {
        try {
            // Any exception, checked or not, is caught and logged under this class name, then
            // turned into null, so this method never throws.
            return AttachmentSyncManager.getInstance().upload(upDownSource);
        } catch (Exception e) {
            AppLog.error("AttachmentUploadJob", e.getMessage(), e);
            return null;
        }
    }
}
