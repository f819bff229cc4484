/*
 * Base class for syncing one kind of local entity with the server in batches. The subclass's type
 * argument picks the batch model class, which in turn picks the database table used for status
 * updates. postLocalChanged drives a pass: fetch local changes from the subclass, post them,
 * handle per-entity errors, record returned etags through the subclass and mark uploaded deletions
 * done, then retry once if any entity failed.
 */
package org.quadarix.gnotes.sync.handle;

import android.content.Context;

import java.lang.reflect.ParameterizedType;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import org.quadarix.gnotes.GNotesApplication;
import org.quadarix.gnotes.analytics.AppLog;
import org.quadarix.gnotes.attachment.Attachment2;
import org.quadarix.gnotes.attachment.ChecklistItem;
import org.quadarix.gnotes.attachment.Folder2;
import org.quadarix.gnotes.attachment.Note2;
import org.quadarix.gnotes.constants.ErrorType;
import org.quadarix.gnotes.dao.TagDao;
import org.quadarix.gnotes.data.GNotesDatabaseHelper;
import org.quadarix.gnotes.data.TableDef;
import org.quadarix.gnotes.sync.client.HttpSyncClient;
import org.quadarix.gnotes.sync.model.AttachmentBatchModel;
import org.quadarix.gnotes.sync.model.BatchModel;
import org.quadarix.gnotes.sync.model.ChecklistItemBatchModel;
import org.quadarix.gnotes.sync.model.FolderBatchModel;
import org.quadarix.gnotes.sync.model.NoteBatchModel;
import org.quadarix.gnotes.sync.model.PostResultModel;
import org.quadarix.gnotes.sync.model.TagBatchModel;

public abstract class BatchHandler<T extends BatchModel> {

    protected GNotesApplication application;
    protected GNotesDatabaseHelper dbHelper;
    protected long userId;
    HttpSyncClient syncClient;
    private Class<T> entityClass = null;

    public BatchHandler(Context context) {
        // Reads T from the direct generic superclass, so a subclass must extend BatchHandler with
        // a concrete type argument; otherwise the cast to ParameterizedType fails.
        entityClass = (Class<T>) ((ParameterizedType) getClass()
                .getGenericSuperclass()).getActualTypeArguments()[0];

        application = (GNotesApplication) context.getApplicationContext();
        dbHelper = application.getDatabase();
        userId = application.getAccountId();
        syncClient = new HttpSyncClient();

        // tableMap is already non-null here because field initializers run before the constructor
        // body, even though it is declared at the end.
        tableMap.put(FolderBatchModel.class, Folder2.table);
        tableMap.put(NoteBatchModel.class, Note2.table);
        tableMap.put(ChecklistItemBatchModel.class, ChecklistItem.TABLE);
        tableMap.put(AttachmentBatchModel.class, Attachment2.table);
        tableMap.put(TagBatchModel.class, TagDao.tagTable);
    }

    /**
     * Needs T to have an accessible no-argument constructor; on failure it logs and returns null.
     */
    public T newBatchModelInstance() {
        try {
            return entityClass.newInstance();
        } catch (InstantiationException e) {
            AppLog.debug(tag, e.getMessage());
        } catch (IllegalAccessException e) {
            AppLog.debug(tag, e.getMessage());
        }
        return null;
    }

    public abstract T getLocalChanged();

    /**
     * Returns true when nothing changed, false when the post got no response, and otherwise the
     * result of the retry if one ran. Example: called with true and two entities failing, their
     * errors are handled and one more pass runs with false, which never recurses.
     */
    public boolean postLocalChanged(boolean shouldCheckAgain) {
        boolean result = true;
        T localChanged = getLocalChanged();
        if (localChanged.hasChanged()) {
            AppLog.logSyncError("#postLocalChanged: " + localChanged);

            PostResultModel respond = postChanged(localChanged);
            if (respond == null) {
                return false;
            }
            ArrayList<String> errorEntityIdList = handleAbnormalResult(respond
                    .getId2error());
            // Note sids are collected only on a pass with shouldCheckAgain false, that is the
            // retry or a direct no-retry call.
            if (!shouldCheckAgain
                    && entityClass.equals(NoteBatchModel.class)) {
                errorNoteSids.addAll(errorEntityIdList);
            }
            handleNormalResult(localChanged, respond.getId2etag(),
                    errorEntityIdList);
            if (shouldCheckAgain && !errorEntityIdList.isEmpty()) {
                result = postLocalChanged(false);
            }
        }
        return result;
    }

    abstract PostResultModel postChanged(T localChanged);

    abstract void exchange2NewId4SyncError(String eSid);

    /**
     * Every reported id lands in the returned list whatever its error; EXISTED asks the subclass
     * for a new id, NOT_EXISTED sets status 0, and DELETED, UNKNOWN or any other error set status
     * 2.
     */
    private ArrayList<String> handleAbnormalResult(Map<String, ErrorType> id2error) {
        ArrayList<String> errorIdList = new ArrayList<String>();
        TableDef table = tableMap.get(entityClass);
        for (String eSid : id2error.keySet()) {
            ErrorType error = id2error.get(eSid);
            if (ErrorType.EXISTED == error) {
                AppLog.error("Sync_Error", "Entity exist, sid = " + eSid);
                exchange2NewId4SyncError(eSid);
            } else if (ErrorType.DELETED == error) {
                AppLog.error("Sync_Error", "Entity deleted, sid = " + eSid);
                table.updateStatus(eSid, 2, dbHelper);
            } else if (ErrorType.NOT_EXISTED == error) {
                AppLog.error("Sync_Error", "Entity not exist, sid = " + eSid);
                table.updateStatus(eSid, 0, dbHelper);
            } else if (ErrorType.UNKNOWN == error) {
                AppLog.error("Sync_Error", "Error unknown, sid = " + eSid);
                table.updateStatus(eSid, 2, dbHelper);
            } else {
                AppLog.error(tag, entityClass.getSimpleName()
                        + " : handleAbnormalResult..unexpected error of id : "
                        + eSid);
                table.updateStatus(eSid, 2, dbHelper);
            }
            errorIdList.add(eSid);
        }
        return errorIdList;
    }

    private void handleNormalResult(T localChanged,
                                    Map<String, String> id2eTagMap, ArrayList<String> errorIdList) {
        // Etags are handled before deletions are marked; both steps receive errorIdList, and
        // updateDeletedStatusDone skips those ids.
        updateId2eTag(id2eTagMap, errorIdList);
        updateDeletedStatusDone(localChanged.getDeleted(), errorIdList);
    }

    protected abstract void updateId2eTag(Map<String, String> id2eTagMap,
                                          ArrayList<String> errorIdList);

    /**
     * Sets status 2 on each uploaded deleted id the server did not report as an error.
     */
    private void updateDeletedStatusDone(Collection<String> uploadDeletedIds,
                                         ArrayList<String> errorIdList) {
        TableDef table = tableMap.get(entityClass);
        for (String id : uploadDeletedIds) {
            if (errorIdList.contains(id)) {
                continue;
            }
            table.updateStatus(id, 2, dbHelper);
        }
    }


    /**
     * Maps each batch model class to its table; filled in every constructor.
     */
    private HashMap<Class, TableDef> tableMap = new HashMap<>();

    /**
     * Evaluated at runtime, so it holds the concrete subclass name.
     */
    protected String tag = getClass().getSimpleName();

    /**
     * Sids of notes that still failed on a no-retry pass.
     */
    private ArrayList<String> errorNoteSids = new ArrayList<String>();
}
