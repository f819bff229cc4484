/*
 * Runs the data exchange of a sync round with the server. Pull fetches changes since the stored
 * checkpoint and hands folders, tags, then notes to their batch handlers, recording in the
 * caller's SyncChangedModel which kinds changed remotely. Post uploads local folder, tag and note
 * changes, then runs clean-up steps on the local database. The HTTP client and the three handlers
 * are created once per helper and shared by both directions.
 */
package org.quadarix.gnotes.sync;

import org.quadarix.gnotes.GNotesApplication;
import org.quadarix.gnotes.attachment.Attachment2;
import org.quadarix.gnotes.attachment.ChecklistItem;
import org.quadarix.gnotes.attachment.Folder2;
import org.quadarix.gnotes.attachment.Note2;
import org.quadarix.gnotes.data.GNotesDatabaseHelper;
import org.quadarix.gnotes.prefs.AppPreferences;
import org.quadarix.gnotes.sync.client.HttpSyncClient;
import org.quadarix.gnotes.sync.exception.NetworkException;
import org.quadarix.gnotes.sync.handle.FolderBatchHandler;
import org.quadarix.gnotes.sync.handle.NoteBatchHandler;
import org.quadarix.gnotes.sync.handle.TagBatchHandler;
import org.quadarix.gnotes.sync.model.SyncChangedModel;
import org.quadarix.gnotes.sync.model.SyncCheckBean;

public class BatchHelper
{
    
    private HttpSyncClient client;
    private FolderBatchHandler mFolderBatchHandler;
    private NoteBatchHandler mNoteBatchHandler;
    private TagBatchHandler mTagBatchHandler;
    
    public BatchHelper()
    {
        GNotesApplication application = GNotesApplication.getInstance();
        client = new HttpSyncClient();
        mFolderBatchHandler = new FolderBatchHandler(application);
        mNoteBatchHandler = new NoteBatchHandler(application);
        mTagBatchHandler = new TagBatchHandler(application);
    }
    
    /**
     * Throws NetworkException when the server returns nothing. The new checkpoint is stored only
     * after all three handlers return, so if any of them throws, the next pull asks again from the
     * old checkpoint.
     */
    public void pullRemoteChanged(SyncChangedModel syncChanged)
    {
        SyncCheckBean checked = getServerChanged(AppPreferences.getInstance().getSyncCheckpoint());
        if (checked == null) {
            throw new NetworkException("Get server changes failed");
        }
        
        if (mFolderBatchHandler.handleServerChanged(checked.getFolders())) {
            syncChanged.setIsFolderRemoteChanged(true);
        }
        
        if (mTagBatchHandler.handleServerChanged(checked.getTags())) {
            syncChanged.setTagRemoteChanged(true);
        }
        
        mNoteBatchHandler.handleServerChanged(checked.getSyncNoteBean(), syncChanged);
        AppPreferences.getInstance().setSyncCheckpoint(checked.getCheckPoint());
    }
    
    public void postLocalChanged()
    {
        mFolderBatchHandler.postLocalChanged(true);
        mTagBatchHandler.postLocalChanged(true);
        mNoteBatchHandler.postLocalChanged(true);
        doSyncDeleteTask();
    }
    
    private SyncCheckBean getServerChanged(long checkpoint)
    {
        return client.getChecked(checkpoint);
    }
    
    /**
     * Called only after the three postLocalChanged calls, it runs the folder, note, checklist,
     * attachment and tag clean-up steps in that order on the app database.
     */
    private void doSyncDeleteTask()
    {
        GNotesDatabaseHelper dbHelper = GNotesApplication.getInstance().getDatabase();
        Folder2.resetSyncFlags(dbHelper);
        Note2.clearSyncFlags(dbHelper);
        ChecklistItem.purgeDeleted(dbHelper);
        Attachment2.syncPending(dbHelper);
        mTagBatchHandler.clearDeletedTags();
    }
    
}
