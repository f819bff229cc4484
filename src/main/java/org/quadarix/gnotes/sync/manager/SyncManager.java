/*
 * Coordinates syncing for the current user and fans the outcome out to registered listeners.
 * sync() cancels the previous future and submits a new SyncGNotesTask to SyncService. That task
 * calls back into syncStateCallback, into the subclass's doSyncGNotes and into notifySynchronized.
 * notifySynchronized tells the refresh listeners, records the success time, starts attachment
 * upload and download, and then stores the sync time on the account. Attachment results reach the
 * attachment load listeners. Four listener collections are kept, one per listener interface, each
 * filled and emptied through its own register and remove methods.
 */
package org.quadarix.gnotes.sync.manager;

import android.os.Handler;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Future;
import java.util.concurrent.RejectedExecutionException;

import org.quadarix.gnotes.GNotesApplication;
import org.quadarix.gnotes.analytics.AppLog;
import org.quadarix.gnotes.attachment.User;
import org.quadarix.gnotes.sync.SyncService;
import org.quadarix.gnotes.sync.attachment.JobListener;
import org.quadarix.gnotes.sync.attachment.JobStatus;
import org.quadarix.gnotes.sync.attachment.model.UpDownResponse;
import org.quadarix.gnotes.sync.model.SyncChangedModel;
import org.quadarix.gnotes.sync.prompt.RecommendSyncPrompter;

public abstract class SyncManager {

    /**
     * Package-private so SyncGNotesTask can log under the same tag.
     */
    final String TAG = SyncManager.class.getSimpleName();

    /**
     * Written by the background task and read through isSynchronizing(); volatile makes the
     * background write visible to callers on other threads.
     */
    volatile boolean isSynchronizing = false;

    /**
     * Future of the most recent submission, replaced on every successful submit and used only to
     * cancel that run when a newer sync is requested.
     */
    private Future<SyncChangedModel> syncTaskFuture = null;

    /**
     * A set, so registering the same listener twice still delivers each download result to it
     * once.
     */
    Set<AttachmentLoadListener> attachmentLoadListeners =
            new HashSet<AttachmentLoadListener>();

    private List<RefreshSyncedListener> refreshSyncedListener =
            new ArrayList<RefreshSyncedListener>();

    private List<SyncingRefreshUIListener> refreshSyncingListener =
            new ArrayList<SyncingRefreshUIListener>();

    private List<SyncStateListener> syncStateListener =
            new ArrayList<SyncStateListener>();

    protected GNotesApplication application = null;
    protected Handler handler = new Handler();

    public void instance(GNotesApplication app){
        this.application = app;
    }

    public boolean isSynchronizing() {
        return isSynchronizing;
    }

    public void setSynchronizing(boolean isSynchronizing) {
        this.isSynchronizing = isSynchronizing;
    }

    /**
     * An unsaved current user ends the call with nothing submitted and the old future left
     * untouched.
     */
    public void sync(int syncMode) {
        User user = GNotesApplication.getInstance().getAccount().getCurrentUser();
        if (user.isUnsaved()) {
            return;
        }
        if (syncTaskFuture != null) {
            // cancel(false) does not interrupt a run already in progress; it only stops a queued
            // task from starting, so two syncs can still overlap briefly.
            syncTaskFuture.cancel(false);
        }
        try {
            SyncGNotesTask syncGNotesTask = new SyncGNotesTask(this, user.id, syncMode);
            syncTaskFuture = SyncService.getInstance().submit(syncGNotesTask);
        } catch (RejectedExecutionException exception) {
            AppLog.error(TAG, exception.getMessage(), exception);
        }
    }

    /**
     * Shown codes are 0, sent from preExecute, and 3, sent from postExecute; listeners get them in
     * registration order.
     */
    final void syncStateCallback(int s){
        for(SyncStateListener listener : syncStateListener){
            listener.onSyncStateCallback(s);
        }
    }

    void syncMsgCallback(String s){
        for(SyncStateListener listener : syncStateListener){
            listener.onSyncMsgCallback(s);
        }
    }

    /**
     * Does the actual sync for the given account id inside the isSynchronizing window; its return
     * value is what notifySynchronized later receives.
     */
    abstract SyncChangedModel doSyncGNotes(long accountId, int syncMode);

    public void registerAttachmentLoadListener(AttachmentLoadListener listener) {
        this.attachmentLoadListeners.add(listener);
    }

    /**
     * Order matters: listeners see the result first, then the success point and attachment job
     * start, and the account sync time is set last. The sync time is set without waiting for the
     * attachment job to finish.
     */
    final void notifySynchronized(SyncChangedModel model, int syncMode) {
        for (RefreshSyncedListener listener : refreshSyncedListener) {
            listener.onSynchronized(model, syncMode);
        }
        RecommendSyncPrompter.getInstance().setSyncSuccessPoint(
                System.currentTimeMillis());
        // upload and download attachments
        AttachmentFileSyncManager.getInstance().uploadDownloadAfterSync(
                new JobListener() {

                    @Override
                    public void onStatusChanged(String id, JobStatus status) {

                    }

                    @Override
                    public void onProgress(String id, int progress) {

                    }

                    @Override
                    public void onError(String id, Exception exception) {

                    }

                    // A null response is skipped; any other response goes to every attachment load
                    // listener. The other three callbacks are empty, so attachment errors and
                    // progress are dropped here.
                    @Override
                    public void onResult(String id, UpDownResponse response) {
                        if (response != null) {
                            for (AttachmentLoadListener l : attachmentLoadListeners) {
                                l.onAttachmentDownloaded(response);
                            }
                        }
                    }
                });
        GNotesApplication.getInstance().getAccount()
                .setSyncTime(System.currentTimeMillis());
    }

    void refreshSyncingViews(){
        for (SyncingRefreshUIListener listener : refreshSyncingListener) {
            listener.refreshUI();
        }
    }

    /**
     * Null is ignored, but duplicates are not, so adding the same listener twice makes it receive
     * onSynchronized twice.
     */
    public void setRefreshSyncedListener(RefreshSyncedListener listener) {
        if (listener != null) {
            refreshSyncedListener.add(listener);
        }
    }

    public void setRefreshSyncingListener(SyncingRefreshUIListener listener) {
        if (listener != null) {
            this.refreshSyncingListener.add(listener);
        }
    }

    public void addSyncStateListener(SyncStateListener listener){
        if(listener != null){
            this.syncStateListener.add(listener);
        }
    }

    public void removeAttachmentLoadListener(AttachmentLoadListener listener) {
        this.attachmentLoadListeners.remove(listener);
    }

    public void removeRefreshSyncedListener(RefreshSyncedListener listener) {
        if (!refreshSyncedListener.isEmpty()) {
            // List.remove drops only the first occurrence, so a listener added twice needs two
            // removals.
            refreshSyncedListener.remove(listener);
        }
    }

    public void removeSyncingRefreshUIListener(SyncingRefreshUIListener listener) {
        if (!refreshSyncingListener.isEmpty()) {
            refreshSyncingListener.remove(listener);
        }
    }

    public interface AttachmentLoadListener {

        public void onAttachmentDownloaded(UpDownResponse result);
    }

    public interface RefreshSyncedListener {

        public void onSynchronized(SyncChangedModel changedModel, int syncType);
    }

    public interface SyncStateListener {

        public void onSyncStateCallback(int state);

        public void onSyncMsgCallback(String s);
    }

    public interface SyncingRefreshUIListener {

        public void refreshUI();
    }
}
