/*
 * Keeps one user's local folders in step with the server. handleServerChanged merges the server's
 * folder list into the database, and getLocalChanged collects unsent local edits into a batch.
 * postChanged sends that batch and returns the server's result, updateId2eTag stores the new
 * etags, and exchange2NewId4SyncError deals with a refused sid. userId, dbHelper and syncClient
 * come from BatchHandler.
 */
package org.quadarix.gnotes.sync.handle;

import android.content.Context;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.quadarix.gnotes.analytics.AppLog;
import org.quadarix.gnotes.attachment.Folder2;
import org.quadarix.gnotes.service.FolderManager;
import org.quadarix.gnotes.sync.entity.Folder;
import org.quadarix.gnotes.sync.gson.GSonUtils;
import org.quadarix.gnotes.sync.model.FolderBatchModel;
import org.quadarix.gnotes.sync.model.FolderMergeModel;
import org.quadarix.gnotes.sync.model.PostResultModel;
import org.json.JSONObject;

/**
 * Sync handler for folders, the same way TagBatchHandler treats tags: the server id is the local
 * sid, and the server's list is the whole set of live folders.
 */
public class FolderBatchHandler extends BatchHandler<FolderBatchModel> {

    private static final String TAG = FolderBatchHandler.class.getSimpleName();

    /**
     * Does the database side of the merge: the map of folders by sid and the final mergeFolders.
     */
    private FolderManager mFolderService;

    public FolderBatchHandler(Context context) {
        super(context);
        mFolderService = new FolderManager();
    }

    /**
     * Returns true only when some folder was added, updated or deleted locally. Folders known to
     * the server that it no longer lists are deleted; local changes not yet posted win.
     */
    public boolean handleServerChanged(List<Folder> userFolders) {
        // Null means nothing was received, so nothing is deleted. An empty list, by contrast,
        // deletes every folder in the local map.
        if (userFolders == null) {
            return false;
        }
        FolderMergeModel merger = new FolderMergeModel();
        // The map is consumed as the loop runs: each server folder removes its match, so whatever
        // is left afterwards is the set of local folders the server no longer lists.
        Map<String, Folder2> localFolders = mFolderService.getFolderMap(userId);
        for (Folder item : userFolders) {
            Folder2 folder = localFolders.remove(item.getId());
            if (folder == null) {
                merger.addToAddedFolder(convertRemoteToLocal(item, new Folder2()));
            } else if (folder.status == 2 && !TextUtils.equals(folder.etag, item.getEtag())) {
                merger.addToUpdatedFolder(convertRemoteToLocal(item, folder));
            }
        }
        merger.setDeleted(localFolders.values());
        // No add, update or delete: no database write, and false.
        if (merger.isEmpty()) {
            return false;
        }
        if (AppLog.debugEnabled) {
            AppLog.logSyncError("#saveRemoteFoldersToDB, " + merger);
        }
        mFolderService.mergeFolders(merger);
        return true;
    }

    private Folder2 convertRemoteToLocal(Folder remote, Folder2 folder) {
        // The server copy is stored in status 2 with its etag, which becomes the base for the next
        // comparison.
        folder.userId = userId;
        folder.sid = remote.getId();
        folder.etag = remote.getEtag();
        folder.status = 2;
        folder.name = remote.getName();
        folder.color = remote.getColor();
        folder.order = remote.getOrder();
        folder.folderType = remote.isDefaultFolder() ? 1 : 0;
        return folder;
    }

    @Override
    public FolderBatchModel getLocalChanged() {
        FolderBatchModel localChanges = newBatchModelInstance();
        for (Folder2 folder : Folder2.queryModifiedFolders(userId, dbHelper)) {
            // A deleted folder never goes into the add or update lists.
            if (folder.deleted != 0) {
                // A folder the server never had is only removed locally.
                if (folder.isServerBacked()) {
                    localChanges.getDelete().add(folder.sid);
                }
                continue;
            }
            Folder remote = new Folder();
            remote.setId(folder.sid);
            remote.setName(folder.name);
            remote.setColor(folder.color);
            remote.setOrder(folder.order);
            remote.setDefaultFolder(folder.isDefaultFolder());
            // A folder the server has never seen is sent as an add and any other as an update; no
            // etag is sent either way.
            if (folder.isLocalOnly()) {
                localChanges.getAdd().add(remote);
            } else {
                localChanges.getUpdate().add(remote);
            }
        }
        return localChanges;
    }

    @Override
    protected void updateId2eTag(Map<String, String> id2etag, ArrayList<String> errorIdList) {
        for (String sid : id2etag.keySet()) {
            // Folders the server reported as failed keep their old etag; e.g. ids {a, b} with
            // errors [b] update only a.
            if (!errorIdList.contains(sid)) {
                Folder2.updateEtag(id2etag.get(sid), sid, userId, dbHelper);
            }
        }
    }

    @Override
    PostResultModel postChanged(FolderBatchModel changedItems) {
        // Null means nothing was posted: either there was no batch, or building or sending it
        // failed and the error was logged.
        PostResultModel result = null;
        try {
            if (changedItems != null) {
                // Serialised with the shared Gson, so empty add, update or delete lists are left
                // out, then re-parsed into the JSONObject the client takes.
                String payload = GSonUtils.getGSon().toJson(changedItems);
                result = syncClient.postFolderChanges(new JSONObject(payload));
            }
        } catch (Exception e) {
            AppLog.error(TAG, e.getMessage(), e);
        }
        return result;
    }

    @Override
    void exchange2NewId4SyncError(String oldSid) {
        // Called with the sid of a folder the server refused; Folder2 does the work against this
        // user's database.
        Folder2.regenerateSyncId(oldSid, userId, dbHelper);
    }
}
