/*
 * Server form of a note. NoteTransfer converts it to and from the local note, and it is also
 * stored as JSON as the last synced copy. Checklist items, tag ids and attachments travel inside
 * it, so one object carries a note's whole state.
 */
package org.quadarix.gnotes.sync.entity;

import java.util.List;

/**
 * A note as the server keeps it: text or checklist, its folder, tag ids and attachments.
 */
public class Note {

    /**
     * The local note's sid; the local noteId is derived from it.
     */
    private String id;
    private String folderId;
    /**
     * A Kind constant name. When reading, only CHECKLIST gives a checklist note; any other value,
     * null included, gives a text note.
     */
    private String kind;
    private String content;
    private String location;
    private long reminderTime;
    private int repeatFlag;
    private long createdTime;
    private long modifiedTime;
    /**
     * NoteTransfer always sets a new list when converting a local note. A note parsed from JSON
     * may have null here, which fill checks for.
     */
    private List<ChecklistItem> checklist;
    /**
     * Sids of the note's tags, taken as given from the caller of convertLocalToRemoteNote.
     */
    private List<String> tags;
    private List<Attachment> attachments;
    /**
     * No setter, so notes built by convertLocalToRemoteNote carry none; fill copies it into the
     * local note and each of its checklist items.
     */
    private String etag;

    /**
     * One checklist line; the id is the local item's sid, so merges can match items.
     */
    public static class ChecklistItem {
        /**
         * The local item's sid, copied back unchanged by fill.
         */
        private String id;
        private String title;
        private boolean checked;
        /**
         * Mirrors the local item's sortOrder.
         */
        private int order;

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public boolean isChecked() {
            return checked;
        }

        public void setChecked(boolean checked) {
            this.checked = checked;
        }

        public int getOrder() {
            return order;
        }

        public void setOrder(int order) {
            this.order = order;
        }
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getFolderId() {
        return folderId;
    }

    public void setFolderId(String folderId) {
        this.folderId = folderId;
    }

    public String getKind() {
        return kind;
    }

    public void setKind(String kind) {
        this.kind = kind;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public long getReminderTime() {
        return reminderTime;
    }

    public void setReminderTime(long reminderTime) {
        this.reminderTime = reminderTime;
    }

    public int getRepeatFlag() {
        return repeatFlag;
    }

    public void setRepeatFlag(int repeatFlag) {
        this.repeatFlag = repeatFlag;
    }

    public long getCreatedTime() {
        return createdTime;
    }

    public void setCreatedTime(long createdTime) {
        this.createdTime = createdTime;
    }

    public long getModifiedTime() {
        return modifiedTime;
    }

    public void setModifiedTime(long modifiedTime) {
        this.modifiedTime = modifiedTime;
    }

    public List<ChecklistItem> getChecklist() {
        return checklist;
    }

    public void setChecklist(List<ChecklistItem> checklist) {
        this.checklist = checklist;
    }

    public List<String> getTags() {
        return tags;
    }

    public void setTags(List<String> tags) {
        this.tags = tags;
    }

    public List<Attachment> getAttachments() {
        return attachments;
    }

    public void setAttachments(List<Attachment> attachments) {
        this.attachments = attachments;
    }

    /**
     * False both when the list is null and when it is empty; convertNoteSyncedJsonToLocal passes
     * this on as hasAttach.
     */
    public boolean hasAttachments() {
        return attachments != null && !attachments.isEmpty();
    }

    public String getEtag() {
        return etag;
    }

    @Override
    public String toString() {
        // Content, location, times and the checklist are left out; attachments appear through
        // their own toString.
        return "Note{id=" + id + ", folderId=" + folderId + ", kind=" + kind + ", etag=" + etag
                + ", tags=" + tags + ", attachments=" + attachments + "}";
    }
}
