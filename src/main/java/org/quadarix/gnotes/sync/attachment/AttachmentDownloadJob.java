/*
 * Download job that the executor queues for one attachment.
 */
package org.quadarix.gnotes.sync.attachment;

import org.quadarix.gnotes.analytics.AppLog;
import org.quadarix.gnotes.sync.attachment.model.UpDownResponse;
import org.quadarix.gnotes.sync.attachment.model.UpDownSource;
import org.quadarix.gnotes.util.AttachmentSyncManager;

/**
 * 附件下载
 * 
 */
public class AttachmentDownloadJob extends AttachmentUpDownJob {

    public AttachmentDownloadJob(UpDownSource upDownSource, int priority) {
        super(upDownSource, priority);
    }

    /**
     * Delegates to the shared sync manager. Any exception is logged and becomes a null result, so
     * run still marks the job FINISHED and listeners get onResult with null.
     */
    @Override
    protected UpDownResponse syncFile(UpDownSource upDownSource) {
        try {
            return AttachmentSyncManager.getInstance().download(upDownSource);
        } catch (Exception e) {
            AppLog.error("AttachmentDownloadJob", e.getMessage(), e);
            return null;
        }
    }
}
