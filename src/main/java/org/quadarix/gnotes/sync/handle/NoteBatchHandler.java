/*
 * Synchronizes notes between the server and the local database in both directions.
 * handleServerChanged gathers server additions, updates and deletions into one NoteMergeModel,
 * then writes notes, note-tags, attachments and stored server JSON in that order, setting a flag
 * on SyncChangedModel for each kind written. getLocalChanged builds the outgoing NoteBatchModel
 * from local notes. postChanged turns it into a JSONObject for the sync client, and updateId2eTag
 * and exchange2NewId4SyncError apply the server's answer back to the database. userId,
 * application, dbHelper and syncClient are inherited from BatchHandler.
 */
package org.quadarix.gnotes.sync.handle;

import android.content.Context;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.quadarix.gnotes.analytics.AppLog;
import org.quadarix.gnotes.attachment.Attachment2;
import org.quadarix.gnotes.attachment.ChecklistItem;
import org.quadarix.gnotes.attachment.Note2;
import org.quadarix.gnotes.attachment.NoteRecord;
import org.quadarix.gnotes.attachment.SyncRecord;
import org.quadarix.gnotes.constants.Constants;
import org.quadarix.gnotes.merge.NoteMerger;
import org.quadarix.gnotes.service.AttachmentManager;
import org.quadarix.gnotes.service.NoteManager;
import org.quadarix.gnotes.service.NoteTagStore;
import org.quadarix.gnotes.service.SyncMerger;
import org.quadarix.gnotes.sync.entity.Attachment;
import org.quadarix.gnotes.sync.entity.Note;
import org.quadarix.gnotes.sync.gson.GSonUtils;
import org.quadarix.gnotes.sync.helper.AttachmentTransfer;
import org.quadarix.gnotes.sync.helper.NoteTransfer;
import org.quadarix.gnotes.sync.model.NoteBatchModel;
import org.quadarix.gnotes.sync.model.NoteMergeModel;
import org.quadarix.gnotes.sync.model.PostResultModel;
import org.quadarix.gnotes.sync.model.SyncChangedModel;
import org.quadarix.gnotes.sync.model.SyncNoteBean;
import org.quadarix.gnotes.sync.model.tag.NoteTagBean;
import org.quadarix.gnotes.sync.model.tag.NoteTagMergeBean;
import org.json.JSONObject;

public class NoteBatchHandler extends BatchHandler<NoteBatchModel> {
    private static final String TAG = NoteBatchHandler.class.getSimpleName();

    private NoteManager mNoteService;
    private NoteTagStore mTagService;
    private SyncMerger mNoteSyncedJsonService;
    private AttachmentManager mAttachmentService;

    /**
     * The four services are built once here and reused by every sync call on this handler.
     */
    public NoteBatchHandler(Context context) {
        super(context);
        mNoteService = new NoteManager();
        mTagService = new NoteTagStore();
        mNoteSyncedJsonService = new SyncMerger(application);
        mAttachmentService = new AttachmentManager();
    }

    public void handleServerChanged(SyncNoteBean userNotesBean,
            SyncChangedModel changed) {
        // A null or empty batch returns before anything is loaded, leaving every flag on changed
        // as the caller set it.
        if (userNotesBean == null || userNotesBean.isEmpty()) {
            return;
        }

        // prepare all data to save in this set
        NoteMergeModel noteMergeBean = new NoteMergeModel();

        // get sid-and-note map for notes
        Map<String, Note2> noteType = mNoteService.getNotesBySids(
                userNotesBean.getNoteIds(), application.getAccountId());

        // check remote changes
        collectRemoteChangeNoteToLocal(userNotesBean, noteMergeBean,
                noteType);

        // check remote delete
        collectRemoteDeleteNoteToLocal(userNotesBean, noteMergeBean,
                noteType);

        // save all change items to DB
        if (!noteMergeBean.isNoteBeanEmpty()) {
            if (AppLog.debugEnabled) {
                AppLog.logSyncError("#saveMergeNotesToDB, "
                        + noteMergeBean.toString());
            }
            // Each save step below runs only when its part of the merge model is non-empty, and
            // only then is the matching changed flag raised.
            mNoteService.mergeNotes(noteMergeBean, userId);
            changed.setIsNoteRemoteChanged(true);
        }

        // save new note tag to db
        if (!noteMergeBean.isNoteTagBeanEmpty()) {
            // Runs after mergeNotes: tags of brand-new notes carry server sids, and getNoteSidMap
            // can resolve those to local ids only once the notes are saved.
            NoteTagMergeBean noteTagMber = noteMergeBean.getNoteTagMergeBean();
            Map<String, String> sid2nid = mNoteService.getNoteSidMap(
                    noteTagMber.getNoteSids(), userId);
            if (AppLog.debugEnabled) {
                AppLog.logSyncError("#saveMergeNoteTagsToDB, "
                        + noteTagMber.toString());
            }
            mTagService.merge(noteTagMber, sid2nid, userId);
            changed.setNoteTagChanged(true);
        }

        // save new attachment to db
        if (!noteMergeBean.isAttachmentBeanEmpty()) {
            if (AppLog.debugEnabled) {
                AppLog.logSyncError("#saveMergeAttachmentsToDB, "
                        + noteMergeBean.getAttachmentMergeBean().toString());
            }
            mAttachmentService.mergeAttachments(
                    noteMergeBean.getAttachmentMergeBean(), userId);
            changed.setIsAttachRemoteChanged(true);
        }

        // save json string of new notes
        if (!noteMergeBean.isJsonBeanEmpty()) {
            mNoteSyncedJsonService.mergeSyncedJson(noteMergeBean);
        }
    }

    /**
     * Fills the merge model from the server's added-or-updated notes. A note whose sid is unknown
     * locally becomes a new note, and one with an unchanged etag is skipped. Any other note has
     * its attachments collected, then is either replaced by the server copy or three-way merged
     * against the last stored server JSON, and finally gets its tag diff and refreshed JSON.
     */
    private void collectRemoteChangeNoteToLocal(SyncNoteBean userNotesBean,
            NoteMergeModel noteMergeBean, Map<String, Note2> noteType) {

        List<Note> notes = userNotesBean.getAddOrUpdateNotes();
        if (notes.isEmpty()) { // quick exit if no data to take care of
            return;
        }

        Set<String> sids = new HashSet<String>();
        for (Note item : notes) {
            sids.add(item.getId());
        }

        // Stored server JSON for every incoming sid; it serves as the common base of the three-way
        // merge below.
        Map<String, SyncRecord> noteServerSynceds = mNoteSyncedJsonService
                .getSyncRecords(sids, userId);

        // load note-tags for note
        List<String> noteSids = new ArrayList<String>();
        // Tags are loaded for every locally known note in noteType, keyed by local noteId rather
        // than sid.
        for (Note2 item : noteType.values()) {
            noteSids.add(item.noteId);
        }

        Map<String, List<NoteRecord>> oldNoteTags = mTagService
                .getNoteTagsByNotes(noteSids, userId);

        for (Note item : notes) {
            Note2 existingNote = noteType.get(item.getId());
            if (existingNote == null) {
                addRemoteNoteToLocal(item, noteMergeBean);
                continue;
            }
            // Equal etags mean the local copy already matches this server version, so no merge,
            // tag diff or JSON refresh is done; TextUtils.equals also treats two nulls as equal.
            if (TextUtils.equals(existingNote.etag, item.getEtag())) {
                continue;
            }
            // handle attachment changes
            AttachmentBatchHandler.collectRemoteChangeAttachmentToLocal(item,existingNote,
                    userId, noteMergeBean);

            // When the local status is 2, the server copy replaces the local note outright; any
            // other status goes through the three-way merge.
            if (existingNote.status == 2) {
                // take the remote note over the local one
                noteMergeBean
                        .addToUpdatedNote(NoteTransfer.convertRemoteToLocal(item,
                                existingNote));
            } else {
                Note2 syncedNote = NoteTransfer
                        .convertNoteSyncedJsonToLocal(noteServerSynceds.get(item
                                .getId()));
                // If no base note can be rebuilt, the local note is left unchanged, yet the tag
                // diff and JSON refresh below still run.
                if (syncedNote != null) {
                    // Arguments are base, remote and local; the result is read back from
                    // existingNote, which is then queued for update.
                    NoteMerger.merge(
                            syncedNote,
                            NoteTransfer.convertRemoteToLocal(item, item
                                    .hasAttachments(), userId),
                            existingNote);
                    // The kind is recomputed from the merged checklist, for example a merge that
                    // empties the checklist turns the note back into TEXT.
                    if (existingNote.checklist.isEmpty())
                        existingNote.kind = Constants.Kind.TEXT;
                    else
                        existingNote.kind = Constants.Kind.CHECKLIST;
                    noteMergeBean.addToUpdatingNote(existingNote);
                }
            }

            // handle updated note tag list
            List<NoteRecord> oldItems = oldNoteTags.get(existingNote.noteId);
            collectRemoteChangeNoteTag(item, oldItems, noteMergeBean);

            // Queues the server copy for mergeSyncedJson, which refreshes the stored records read
            // as merge base above.
            noteMergeBean.addToUpdateNoteSyncedJson(item, userId);
        }

    }

    /**
     * Diffs the server tag list against the local tag records of one note. Example: server [a, b],
     * local a and c both with status 2: c is queued for deletion, a is dropped as already present,
     * and b is queued for adding. If c had another status it would be neither deleted nor added.
     */
    private void collectRemoteChangeNoteTag(Note item, List<NoteRecord> oldItems,
            NoteMergeModel noteMergeBean) {
        List<String> noteTags = item.getTags();
        List<String> deletedNoteTags = new ArrayList<String>();
        // A null server list means no tag change at all, not even deletions.
        if(noteTags == null)
            return;
        if (oldItems != null) {
            // check note tags missing in online data
            for (NoteRecord oldTag : oldItems) {
                String itemTag = oldTag.getContent();
                if (oldTag.getStatus() == 2
                        && !noteTags.contains(itemTag)) {
                    deletedNoteTags.add(itemTag);
                }
                // This removes entries from the list returned by item.getTags(), so whatever is
                // left afterwards is exactly the tags to add.
                noteTags.remove(itemTag);
            }
        }
        for (String noteTag : deletedNoteTags) {
            NoteTagBean tag = new NoteTagBean();
            tag.setTagSid(noteTag);
            tag.setNoteSid(item.getId());
            noteMergeBean.addToDeleteNoteTag(tag);
        }
        for (String noteTag : noteTags) {
            NoteTagBean tag = new NoteTagBean();
            tag.setTagSid(noteTag);
            tag.setNoteSid(item.getId());
            noteMergeBean.addToAddedNoteTags(tag);
        }

    }

    /**
     * Queues everything for a note unknown locally: its server JSON, each attachment, the note
     * itself and one note-tag link per server tag, all keyed by the server sid.
     */
    private void addRemoteNoteToLocal(Note item, NoteMergeModel noteMergeBean) {
        if (item == null) {
            return;
        }
        // save json data for new notes.
        noteMergeBean.addToAddNoteSyncedJson(item, userId);

        // collect new attachment changes
        if (item.hasAttachments()) {
            for(Attachment attach : item.getAttachments())
                noteMergeBean.addToAddedAttach(AttachmentTransfer
                    .convertRemoteToLocal(attach, item.getId(), userId));
        }
        noteMergeBean.addToAddedNote(NoteTransfer
                .convertRemoteToLocal(item, item.hasAttachments(), userId));
        List<String> noteTages = item.getTags();
        if (noteTages != null) {
            for (String noteTag : noteTages) {
                NoteTagBean tag = new NoteTagBean();
                tag.setNoteSid(item.getId());
                tag.setTagSid(noteTag);
                noteMergeBean.addToAddedNoteTags(tag);
            }
        }
    }

    /**
     * Only deleted sids that exist locally are acted on; unknown ones are ignored.
     */
    private void collectRemoteDeleteNoteToLocal(SyncNoteBean userNotesBean,
            NoteMergeModel noteMergeBean, Map<String, Note2> noteType) {
        for (String sid : userNotesBean.getAllDeleted()) {
            if (noteType.containsKey(sid)) {
                noteMergeBean.addToDeleteNote(noteType.get(sid));
                // The record carries userId via setTime and the sid via setLabel, so the stored
                // JSON for the deleted note is queued for removal too.
                SyncRecord jsonbean = new SyncRecord();
                jsonbean.setTime(userId);
                jsonbean.setLabel(sid);
                noteMergeBean.addToDeleteNoteSyncedJson(jsonbean);
            }
        }
    }

    /**
     * Sorts every note from listNotesInFolder into three lists: trash when it needs deleting or
     * marking deleted, add when it exists only locally, and update otherwise. Notes that are added
     * or updated also have their attachment changes appended. An empty folder yields an empty
     * model, never null.
     */
    @Override
    public NoteBatchModel getLocalChanged() {
        NoteBatchModel changedNotes = newBatchModelInstance();

        // load local notes
        List<Note2> mNotes = mNoteService.listNotesInFolder(userId);
        // quick exit if no more data that needs syncing
        if (mNotes.isEmpty()) {
            return changedNotes;
        }

        Set<String> noteSids = new HashSet<String>();
        for (Note2 item : mNotes) {
            noteSids.add(item.noteId);
        }

        Map<String, List<String>> noteId2NoteTages = mTagService
                .getTagSidsByNotes(noteSids, userId);
        for (Note2 localNote : mNotes) {
            if (localNote.needsDelete()||localNote.needsMarkedDelete()) {
                changedNotes.getInTrash().add(localNote.sid);
                continue;
            }
            if (localNote.isLocalOnly()) {
                // The sid must be assigned before conversion so the note sent as new already
                // carries an id.
                Note2.ensureSid(localNote,dbHelper);
                changedNotes.getAdd().add(
                        NoteTransfer.convertLocalToRemoteNote(localNote,
                                noteId2NoteTages.get(localNote.noteId)));
                appendNoteAttachments(localNote, changedNotes);
            } else {
                changedNotes.getUpdate().add(
                        NoteTransfer.convertLocalToRemoteNote(localNote,
                                noteId2NoteTages.get(localNote.noteId)));
                appendNoteAttachments(localNote, changedNotes);
            }
        }
        return changedNotes;
    }

    /**
     * Attachments with status 0 and deleted 0 are sent as additions, and those with nonzero status
     * and deleted 2 as deletions; any other pair is not sent. Each non-empty group goes out in its
     * own Note holding only the note sid, folder sid and that group.
     */
    private void appendNoteAttachments(Note2 localNote, NoteBatchModel changedNotes) {
        ArrayList<Attachment> addAttachs = new ArrayList<Attachment>();
        ArrayList<Attachment> delAttachs = new ArrayList<Attachment>();
        for (Attachment2 attach : localNote.attachments) {
            if (attach.status==0&&attach.deleted==0) {
                addAttachs
                        .add(AttachmentTransfer.convertLocalToRemote(attach));
            } else if(attach.status!=0&&attach.deleted==2){
                delAttachs
                        .add(AttachmentTransfer.convertLocalToRemote(attach));
            }
        }
        if (!addAttachs.isEmpty()) {
            Note item = new Note();
            item.setId(localNote.sid);
            item.setFolderId(localNote.folderSid);
            item.setAttachments(addAttachs);
            changedNotes.getAddAttachments().add(item);
        }
        if (!delAttachs.isEmpty()) {
            Note item = new Note();
            item.setId(localNote.sid);
            item.setFolderId(localNote.folderSid);
            item.setAttachments(delAttachs);
            changedNotes.getDeleteAttachments().add(item);
        }
    }

    /**
     * ids2tags maps note sid to new etag; sids listed in dbUpdateExchags are skipped. Each other
     * sid is resolved to its local nid, and an unresolvable sid is logged and skipped. The note's
     * sync info and the etags of its attachments and checklist items are then updated, and its
     * note-tag rows are deleted.
     */
    @Override
    protected void updateId2eTag(Map<String, String> ids2tags, ArrayList<String> dbUpdateExchags) {
        //not in batch update ids
        Set<String> note2nids = new HashSet<String>();
        for(String sid : ids2tags.keySet()){
            if(!dbUpdateExchags.contains(sid)){
                note2nids.add(sid);
            }
        }
        // exchange sid to nid
        Map<String, String> note2nid = mNoteService.getNoteSidMap(note2nids, userId);

        for (String oldSid : note2nids) {
            String nid = note2nid.get(oldSid);
            if (TextUtils.isEmpty(nid)) {
                AppLog.logSyncError("Post Note change issue, unknown note sid "
                        + oldSid);
                continue;
            }
            // update etag and note sid
            String etag = ids2tags.get(oldSid);
            Note2.updateSyncInfo(etag, userId, oldSid, dbHelper);
            Attachment2.updateEtag(etag, nid, userId, dbHelper);
            ChecklistItem.setEtag(etag, nid, userId, dbHelper);
            // delete old note tags
            mTagService.deleteNoteTags(nid, userId);
        }
    }

    /**
     * Returns null when changedItems is null or when serializing or posting throws; the exception
     * is only logged.
     */
    @Override
    PostResultModel postChanged(NoteBatchModel changedItems) {
        PostResultModel result = null;
        try{
            if (changedItems != null) {
                String payload = GSonUtils.getGSon().toJson(changedItems);
                JSONObject obj = new JSONObject(payload);
                result = syncClient.postNoteChanges(obj);
            }
        }catch(Exception e){
            AppLog.error(TAG, e.getMessage(), e);
        }
        return result;
    }

    @Override
    void exchange2NewId4SyncError(String oldSid) {
        Note2.replaceId(oldSid, userId, dbHelper); //rename
    }
}
