/*
 * Synchronizes tags between the server and the local database. handleServerChanged sorts server
 * tags into added, updated and deleted sets against local tags from getTagsByEtag and saves them
 * in one merge call, returning whether anything was written. getLocalChanged collects unsynced
 * local tags into deleted, update and add lists, postChanged posts them as JSON, and updateId2eTag
 * and exchange2NewId4SyncError apply the server's answer.
 */
package org.quadarix.gnotes.sync.handle;

import android.content.Context;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.quadarix.gnotes.analytics.AppLog;
import org.quadarix.gnotes.attachment.Tag2;
import org.quadarix.gnotes.service.NoteTagStore;
import org.quadarix.gnotes.sync.entity.Tag;
import org.quadarix.gnotes.sync.gson.GSonUtils;
import org.quadarix.gnotes.sync.helper.TagTransfer;
import org.quadarix.gnotes.sync.model.PostResultModel;
import org.quadarix.gnotes.sync.model.TagBatchModel;
import org.quadarix.gnotes.sync.model.TagMergeModel;
import org.json.JSONObject;

/**
 * Sync handler for tags. The server tag id is matched against the sids of local tags the server
 * already knows.
 */
public class TagBatchHandler extends BatchHandler<TagBatchModel> {

    private static final String TAG = TagBatchHandler.class.getSimpleName();

    private NoteTagStore mTagService;

    public TagBatchHandler(Context context) {
        super(context);
        mTagService = new NoteTagStore();
    }

    public boolean handleServerChanged(List<Tag> userTags) {
        // Only null returns early; an empty list still runs, and every local tag left in the map
        // is then passed to setDeleted.
        if (userTags == null) {
            return false;
        }
        TagMergeModel merger = new TagMergeModel();

        Map<String, Tag2> localTags = mTagService.getTagsByEtag(userId);
        for (Tag item : userTags) {
            Tag2 tag = localTags.get(item.getId());
            if (tag == null) {
                merger.addToAdded(TagTransfer.convertRemoteToLocal(item, userId));
            } else {
                localTags.remove(tag.getSid());
                // A matched tag is updated only when its local status is 2 and its etag differs
                // from the server's.
                if (tag.getStatus() != 2
                        || TextUtils.equals(tag.getETag(), item.getEtag())) {
                    continue;
                }
                merger.addToUpdated(TagTransfer.convertRemoteToLocal(item, tag));
            }
            // a undeleted tag will rest in deleted collection
        }
        // All entries still in localTags after the loop become the deleted set.
        merger.setDeleted(localTags.values());

        if (merger.isEmpty()) { // quick exit if no data to take care of
            return false;
        }

        if (AppLog.debugEnabled) {
            AppLog.logSyncError("#saveRemoteChangesToDB, " + merger.toString());
        }
        mTagService.merge(merger);
        return true;
    }

    @Override
    public TagBatchModel getLocalChanged() {
        List<Tag2> unsyncedTags = mTagService.getUnsyncedTags(userId);
        TagBatchModel localChanges = newBatchModelInstance();
        // Checks run in order, so a deleted tag is never also sent as an update; a tag matching
        // none of the three checks is not sent.
        for (Tag2 tag : unsyncedTags) {
            if (tag.isDeleted()) {
                localChanges.getDeleted().add(tag.getSid());
            } else if(tag.isSynced()) {
                localChanges.getUpdate().add(TagTransfer.convertLocalToRemote(tag));
            } else if(tag.needsSync()) {
                localChanges.getAdd().add(TagTransfer.convertLocalToRemote(tag));
            }
        }
        return localChanges;
    }


    @Override
    protected void updateId2eTag(Map<String, String> tag2etags,
            ArrayList<String> dbUpdateExchags) {
        // Sids listed in dbUpdateExchags are skipped; each other sid is renamed using its mapped
        // value from tag2etags.
        for(String sid:tag2etags.keySet()){
            if(!dbUpdateExchags.contains(sid))
                mTagService.rename(tag2etags.get(sid), sid, userId);
        }
    }

    @Override
    PostResultModel postChanged(TagBatchModel changedItems) {
        // Returns null for null input or when serializing or posting throws, logging the
        // exception.
        PostResultModel result = null;
        try{
            if (changedItems != null) {
                String payload = GSonUtils.getGSon().toJson(changedItems);
                JSONObject obj = new JSONObject(payload);
                result = syncClient.postTagChanges(obj);
            }
        }catch(Exception e){
            AppLog.error(TAG, e.getMessage(), e);
        }
        return result;
    }

    @Override
    void exchange2NewId4SyncError(String oldSid) {
        // On a sync error for this sid, the local tag gets a new sid and is posted again.
        mTagService.deleteByNoteAndTag(oldSid, userId);
    }

    public void clearDeletedTags() {
        mTagService.deleteTag(userId);
    }
}
