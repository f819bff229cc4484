package org.quadarix.gnotes.sync.attachment;

import org.quadarix.gnotes.sync.attachment.model.UpDownResponse;

/**
 * Callbacks through which a job reports status changes, final result, progress and errors, each
 * keyed by job id.
 */
public interface JobListener {
    void onStatusChanged(String jobId, JobStatus jobStatus);

    void onResult(String jobId, UpDownResponse result);

    void onProgress(String jobId, int progress);

    void onError(String jobId, Exception e);
}
