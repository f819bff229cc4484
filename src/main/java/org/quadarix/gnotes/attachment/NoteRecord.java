/*
 * Holds one note's id, folder, title, content, creation time, deleted flag and status in a plain
 * mutable object. Each field has a getter and a setter, and the class has no other logic.
 */
package org.quadarix.gnotes.attachment;

public final class NoteRecord {

    private long id;
    private long folderId;
    private String title;
    private String content;
    /**
     * Kept as a raw long, with no unit or range check in this class.
     */
    private long createdTime;
    /**
     * Starts false, so a new record is not deleted until setDeleted(true) is called.
     */
    private boolean deleted = false;
    /**
     * A plain int with no allowed range enforced here.
     */
    private int status;

    public final long getId() {
        return id;
    }

    public final void setId(long id) {
        this.id = id;
    }

    public final long getFolderId() {
        return folderId;
    }

    public final void setFolderId(long folderId) {
        this.folderId = folderId;
    }

    public final String getTitle() {
        return title;
    }

    public final void setTitle(String title) {
        this.title = title;
    }

    public final long getCreatedTime() {
        return createdTime;
    }

    public final void setCreatedTime(long createdTime) {
        this.createdTime = createdTime;
    }

    public final boolean isDeleted() {
        return deleted;
    }

    public final void setDeleted(boolean deleted) {
        this.deleted = deleted;
    }

    public final int getStatus() {
        return status;
    }

    public final void setStatus(int status) {
        this.status = status;
    }

    public final String getContent() {
        return content;
    }

    public final void setContent(String content) {
        this.content = content;
    }
}
