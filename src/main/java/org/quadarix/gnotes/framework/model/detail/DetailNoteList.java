/*
 * Parcelable snapshot of one note's ids, title and content plus a revision, filled from a Folder2
 * or through setters. Android rebuilds it through CREATOR, which calls the protected Parcel
 * constructor. That constructor must read the fields in exactly the order writeToParcel writes
 * them.
 */
package org.quadarix.gnotes.framework.model.detail;

import android.os.Parcel;
import android.os.Parcelable;

import org.quadarix.gnotes.attachment.Folder2;

public class DetailNoteList implements Parcelable {
    public static final Creator<DetailNoteList> CREATOR;
    private String content;
    private long folderId;
    private long noteId;
    /**
     * Starts at -1 in every constructor, and the Folder2 paths leave it at -1.
     */
    private long revision;
    private String title;

    public DetailNoteList() {
        super();
        this.revision = -1;
    }

    protected DetailNoteList(final Parcel parcel) {
        super();
        this.revision = -1;
        // The read order noteId, folderId, title, content, revision mirrors writeToParcel;
        // changing one side alone shifts every later field.
        this.noteId = parcel.readLong();
        this.folderId = parcel.readLong();
        this.title = parcel.readString();
        this.content = parcel.readString();
        this.revision = parcel.readLong();
    }

    /**
     * Maps the Folder2 fields as they stand: userId to noteId, rowId to folderId, sid to content
     * and name to title.
     */
    public DetailNoteList(final Folder2 noteInfo) {
        super();
        this.revision = -1;
        this.noteId = noteInfo.userId;
        this.folderId = noteInfo.rowId;
        this.content = noteInfo.sid;
        this.title = noteInfo.name;
    }

    static {
        CREATOR = new DetailNoteListCreator();
    }

    public final long getNoteId() {
        return this.noteId;
    }

    public final void setNoteId(final long noteId) {
        this.noteId = noteId;
    }

    public final long getFolderId() {
        return this.folderId;
    }

    public final void setFolderId(final long folderId) {
        this.folderId = folderId;
    }

    public final String getTitle() {
        return this.title;
    }

    public final void setTitle(final String title) {
        this.title = title;
    }

    public final String getContent() {
        return this.content;
    }

    public final void setContent(final String content) {
        this.content = content;
    }

    public final long getRevision() {
        return this.revision;
    }

    public final void setRevision(final long revision) {
        this.revision = revision;
    }

    @Override
    public void writeToParcel(final Parcel parcel, final int n) {
        parcel.writeLong(this.noteId);
        parcel.writeLong(this.folderId);
        parcel.writeString(this.title);
        parcel.writeString(this.content);
        parcel.writeLong(this.revision);
    }

    @Override
    public int describeContents() {
        // 0 because no file descriptors are written into the parcel.
        return 0;
    }

    /**
     * Uses the same mapping as the Folder2 constructor, but revision keeps whatever value it
     * already had.
     */
    public final void copyFrom(final Folder2 noteInfo) {
        this.noteId = noteInfo.userId;
        this.folderId = noteInfo.rowId;
        this.content = noteInfo.sid;
        this.title = noteInfo.name;
    }
}
