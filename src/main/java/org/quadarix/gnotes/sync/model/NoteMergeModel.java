/*
 * Collects everything one note merge produces into four beans created up front and never replaced.
 * These are note changes, attachment changes, JSON snapshots of synced notes stored as SyncRecord
 * entries, and note tag changes. The addTo methods route items into each bean's live lists. The
 * getters return those same lists, and the isEmpty checks let a caller skip empty sections. The
 * note and attachment adders drop nulls, and the synced JSON adders need a non-null note. The tag
 * adders do not check for null.
 */
package org.quadarix.gnotes.sync.model;

import java.util.Collection;
import java.util.List;

import org.quadarix.gnotes.attachment.Attachment2;
import org.quadarix.gnotes.attachment.Note2;
import org.quadarix.gnotes.attachment.SyncRecord;
import org.quadarix.gnotes.sync.entity.Note;
import org.quadarix.gnotes.sync.gson.GSonUtils;
import org.quadarix.gnotes.sync.model.tag.NoteTagBean;
import org.quadarix.gnotes.sync.model.tag.NoteTagMergeBean;

public class NoteMergeModel {

    private NoteMergeBean noteMergeBean = new NoteMergeBean();
    private AttachmentMergeBean attachmentMergeBean = new AttachmentMergeBean();
    private NoteSyncedJsonMergeBean noteSyncedJsonMergeBean = new NoteSyncedJsonMergeBean();
    private NoteTagMergeBean noteTagMergeBean = new NoteTagMergeBean();

    public NoteMergeModel(){

    }

    /**
     * Null notes are skipped so the list never gets null entries through this path.
     */
    public void addToAddedNote(Note2 note) {
        if (note != null) {
            noteMergeBean.getAdded().add(note);
        }
    }

    public void addToUpdatedNote(Note2 note) {
        if (note != null) {
            noteMergeBean.getUpdated().add(note);
        }
    }

    public void addToDeleteNote(Note2 note) {
        if (note != null) {
            noteMergeBean.getDeleted().add(note);
        }
    }

    public void addToUpdatingNote(Note2 note) {
        if (note != null) {
            noteMergeBean.getUpdating().add(note);
        }
    }

    /**
     * Fills the shared attachment bean, whose getRelatedNoteSids later reads the added and updated
     * lists.
     */
    public void addToAddedAttach(Attachment2 attachment) {
        if (attachment != null) {
            attachmentMergeBean.getAdded().add(attachment);
        }
    }

    public void addToDeleteAttach(Attachment2 attachment) {
        if (attachment != null) {
            attachmentMergeBean.getDeleted().add(attachment);
        }
    }

    public void addToUpdateAttach(Attachment2 attachment) {
        if (attachment != null) {
            attachmentMergeBean.getUpdated().add(attachment);
        }
    }

    public AttachmentMergeBean getAttachmentMergeBean() {
        return attachmentMergeBean;
    }

    public List<Note2> getAddNotes() {
        return noteMergeBean.getAdded();
    }

    public List<Note2> getUpdateNotes() {
        return noteMergeBean.getUpdated();
    }

    public List<Note2> getUpdatingNotes() {
        return noteMergeBean.getUpdating();
    }

    public Collection<Note2> getDeleteNotes() {
        return noteMergeBean.getDeleted();
    }

    /**
     * Only the deleted list takes a ready-made SyncRecord; the add and update paths build one from
     * a Note.
     */
    public void addToDeleteNoteSyncedJson(SyncRecord bean) {
        if (bean != null) {
            noteSyncedJsonMergeBean.getDeleted().add(bean);
        }
    }

    /**
     * Builds a record whose time is syncedTime, whose label is note.getId(), and whose note text
     * is the whole Note serialised by the shared Gson instance. The record then goes into the
     * added list.
     */
    public void addToAddNoteSyncedJson(Note note, long syncedTime) {
        if (note != null) {
            SyncRecord syncRecord = new SyncRecord();
            syncRecord.setTime(syncedTime);
            syncRecord.setLabel(note.getId());
            String note_json = GSonUtils.getGSon().toJson(note);
            syncRecord.setNote(note_json);
            noteSyncedJsonMergeBean.getAdded().add(syncRecord);
        }
    }

    /**
     * Builds the same record as addToAddNoteSyncedJson: syncedTime, note id as label, and Gson
     * JSON of the note. Only the target list differs, here the updated one.
     */
    public void addToUpdateNoteSyncedJson(Note note, long syncedTime) {
        if (note != null) {
            SyncRecord syncRecord = new SyncRecord();
            syncRecord.setTime(syncedTime);
            syncRecord.setLabel(note.getId());
            String note_json = GSonUtils.getGSon().toJson(note);
            syncRecord.setNote(note_json);
            noteSyncedJsonMergeBean.getUpdated().add(syncRecord);
        }
    }

    public List<SyncRecord> getDeleteNoteSyncedJson() {
        return noteSyncedJsonMergeBean.getDeleted();
    }

    public List<SyncRecord> getAddNoteSyncedJson() {
        return noteSyncedJsonMergeBean.getAdded();
    }

    public List<SyncRecord> getUpdateNoteSyncedJson() {
        return noteSyncedJsonMergeBean.getUpdated();
    }

    /**
     * Each of these checks one bean alone, so a caller can test each section separately, for
     * example skipping attachment work while notes still changed.
     */
    public boolean isNoteBeanEmpty() {
        return noteMergeBean.isEmpty();
    }

    public boolean isAttachmentBeanEmpty() {
        return attachmentMergeBean.isEmpty();
    }

    public boolean isJsonBeanEmpty() {
        return noteSyncedJsonMergeBean.isEmpty();
    }

    /**
     * Unlike the note and attachment adders, nothing filters null here, so a null bean would be
     * stored in the tag bean's list.
     */
    public void addToAddedNoteTags(NoteTagBean bean) {
        noteTagMergeBean.getAdded().add(bean);
    }

    public void addToDeleteNoteTag(NoteTagBean bean) {
        noteTagMergeBean.getDeleted().add(bean);
    }

    public boolean isNoteTagBeanEmpty() {
        return noteTagMergeBean.isEmpty();
    }

    /**
     * Returns the live bean, so changes made through it are seen by later calls on this model.
     */
    public NoteTagMergeBean getNoteTagMergeBean() {
        return noteTagMergeBean;
    }

    @Override
    public String toString() {
        return "NoteMergeModel{\n" +
                " noteMergeBean=" + noteMergeBean +
                ", \n attachmentMergeBean=" + attachmentMergeBean +
                ", \n noteSyncedJsonMergeBean=" + noteSyncedJsonMergeBean +
                ", \n noteTagMergeBean=" + noteTagMergeBean +
                '}';
    }
}
