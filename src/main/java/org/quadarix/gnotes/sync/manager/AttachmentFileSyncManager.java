/*
 * Decides which attachment files move after a sync and hands each one to FileUpDownJobExecutor as
 * an upload or download job with the caller's listener. Manual requests skip every check and
 * return the queued job. The after-sync pass walks two attachment lists in turn. The volatile
 * synchronizing flag, also written by setSynchronizing from other threads, lets the pass stop
 * between items. The singleton keeps one flag for all callers.
 */
package org.quadarix.gnotes.sync.manager;

import android.text.TextUtils;

import java.io.File;

import org.quadarix.gnotes.GNotesApplication;
import org.quadarix.gnotes.attachment.Attachment2;
import org.quadarix.gnotes.constants.Constants.SyncFile;
import org.quadarix.gnotes.helper.NetworkSyncMonitor;
import org.quadarix.gnotes.preference.SyncPreferences;
import org.quadarix.gnotes.service.AttachmentManager;
import org.quadarix.gnotes.sync.attachment.FileUpDownJobExecutor;
import org.quadarix.gnotes.sync.attachment.IUpDownJob;
import org.quadarix.gnotes.sync.attachment.JobListener;

/**
 * Queues attachment file transfers: all pending ones after a sync, or one the user asks for.
 * A file that is here but not on the server goes up; one the server has and this device lacks
 * comes down.
 */
public class AttachmentFileSyncManager {

    private static AttachmentFileSyncManager instance;

    /**
     * Volatile so that a false written on another thread is seen by the running loop at its next
     * item.
     */
    private volatile boolean synchronizing;

    /**
     * Synchronized so that concurrent first calls still create a single instance and therefore
     * share one flag.
     */
    public static synchronized AttachmentFileSyncManager getInstance() {
        if (instance == null) {
            instance = new AttachmentFileSyncManager();
        }
        return instance;
    }

    /** Setting false stops queuing the rest of the current pass. */
    public void setSynchronizing(boolean synchronizing) {
        this.synchronizing = synchronizing;
    }

    /**
     * Queues every attachment of the current account that waits for a transfer; with Wi-Fi-only
     * sync and no Wi-Fi nothing is queued.
     */
    public void uploadDownloadAfterSync(JobListener listener) {
        if (SyncPreferences.getInstance().isWifiOnly() && !NetworkSyncMonitor.isWifiAvailable()) {
            return;
        }
        // Set before the loops. A false from setSynchronizing during the pass makes the next check
        // return, which leaves the flag false.
        synchronizing = true;
        long userId = GNotesApplication.getInstance().getAccountId();
        AttachmentManager manager = new AttachmentManager();
        // First list, asked for with the SyncFile.FILE_UPLOAD_MX_SIZE_NOT_WIFI type value. Only
        // rows with no server path and a file present on disk are queued for upload.
        for (Attachment2 attachment : manager.listAttachmentsByType(
                SyncFile.FILE_UPLOAD_MX_SIZE_NOT_WIFI, userId)) {
            if (!synchronizing) {
                return;
            }
            if (TextUtils.isEmpty(attachment.serverPath) && hasLocalFile(attachment)) {
                FileUpDownJobExecutor.pushUploadJob(attachment, listener);
            }
        }
        // Second list, type 0. A row that has a server path but whose local file is missing or
        // unnamed is queued for download.
        for (Attachment2 attachment : manager.listAttachmentsByType(0, userId)) {
            if (!synchronizing) {
                return;
            }
            if (!TextUtils.isEmpty(attachment.serverPath) && !hasLocalFile(attachment)) {
                FileUpDownJobExecutor.pushDownloadJob(attachment, listener);
            }
        }
        // Cleared once both loops finish. On an early return the flag is already false.
        synchronizing = false;
    }

    public IUpDownJob uploadAttachmentManual(Attachment2 attachment, JobListener listener) {
        return FileUpDownJobExecutor.pushUploadJob(attachment, listener);
    }

    public IUpDownJob downloadAttachmentManual(Attachment2 attachment, JobListener listener) {
        return FileUpDownJobExecutor.pushDownloadJob(attachment, listener);
    }

    /**
     * A null or empty path and a path to no file both count as missing. For example, a localPath
     * whose file was deleted makes the row a download candidate.
     */
    private static boolean hasLocalFile(Attachment2 attachment) {
        return !TextUtils.isEmpty(attachment.localPath) && new File(attachment.localPath).exists();
    }
}
