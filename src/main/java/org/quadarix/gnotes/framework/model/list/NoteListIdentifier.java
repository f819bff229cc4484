/*
 * Identifies which note list is shown, using three longs. listType is 0 for all notes, -1 for
 * trash, -2 for a tag list, or otherwise a folder row id; subId carries the tag id for tag lists.
 * Instances are built from a folder, a tag or the factory methods. They travel through a Parcel,
 * written and read in the order folderId, listType, subId. The matches methods and equals compare
 * those same fields.
 */
package org.quadarix.gnotes.framework.model.list;

import android.os.Parcel;
import android.os.Parcelable;

import org.quadarix.gnotes.GNotesApplication;
import org.quadarix.gnotes.attachment.Folder2;
import org.quadarix.gnotes.attachment.Tag2;

public class NoteListIdentifier implements Parcelable {
    /**
     * Holds a user id: folder.userId, tag.getUserId() or the current account id, depending on how
     * the instance was built.
     */
    private long folderId;
    // 0: all notes, -1: trash, -2: tag list
    private long listType;
    /**
     * The tag id for tag lists; every other construction path leaves it at 0.
     */
    private long subId;

    public NoteListIdentifier() {
    }

    /**
     * The folder's rowId becomes listType. So isAllNotes and isTrash are true exactly when that
     * rowId is 0 or -1.
     */
    public NoteListIdentifier(Folder2 folder) {
        folderId = folder.userId;
        listType = folder.rowId;
        subId = 0;
    }

    public NoteListIdentifier(Tag2 tag) {
        folderId = tag.getUserId();
        listType = -2L;
        subId = tag.getId();
    }

    /**
     * The read order must mirror writeToParcel exactly; swapping two reads would silently exchange
     * field values.
     */
    protected NoteListIdentifier(Parcel in) {
        folderId = in.readLong();
        listType = in.readLong();
        subId = in.readLong();
    }

    public long getFolderId() {
        return folderId;
    }

    public void setFolderId(long folderId) {
        this.folderId = folderId;
    }

    public long getListType() {
        return listType;
    }

    public void setListType(long listType) {
        this.listType = listType;
    }

    public long getSubId() {
        return subId;
    }

    public void setSubId(long subId) {
        this.subId = subId;
    }

    public boolean isAllNotes() {
        return listType == 0L;
    }

    public boolean isTrash() {
        return listType == -1L;
    }

    public boolean isCategory() {
        return listType == -2L;
    }

    /**
     * Covers the three reserved codes. Any other listType is treated as an ordinary folder list.
     */
    public boolean isSpecial() {
        return listType == 0L || listType == -1L || listType == -2L;
    }

    /**
     * Requires subId 0, so a tag identifier never matches. For example, folderId 5, listType -2,
     * subId 9 fails matches(5, -2) but passes matchesCategory(5, 9).
     */
    public boolean matches(long folderId, long listType) {
        return this.folderId == folderId && this.listType == listType && subId == 0;
    }

    /**
     * Ignores this instance's listType argument path. It checks for the tag-list code -2 and
     * compares subId against the given tag id.
     */
    public boolean matchesCategory(long folderId, long tagId) {
        return this.folderId == folderId && listType == -2L && subId == tagId;
    }

    /**
     * Equality needs all three fields to be the same; a tag list and a folder list differ on
     * listType and subId.
     */
    @Override
    public boolean equals(Object o) {
        if (o == null || !(o instanceof NoteListIdentifier)) {
            return false;
        }


        NoteListIdentifier identifier = (NoteListIdentifier) o;
        return identifier.folderId == folderId && identifier.listType == listType && identifier.subId == subId;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(folderId);
        dest.writeLong(listType);
        dest.writeLong(subId);
    }

    /**
     * Delegates to NoteListIdentifierCreator, which calls the protected Parcel constructor.
     */
    public static final Creator<NoteListIdentifier> CREATOR = new NoteListIdentifierCreator();

    /**
     * Builds a non-tag identifier whose subId is 0, matching what the folder constructor produces.
     */
    public static NoteListIdentifier createFor(long folderId, long listType) {
        NoteListIdentifier identifier = new NoteListIdentifier();
        identifier.folderId = folderId;
        identifier.listType = listType;
        identifier.subId = 0;
        return identifier;
    }

    /**
     * The all-notes list (listType 0) for the account currently held by the application.
     */
    public static NoteListIdentifier createDefault() {
        NoteListIdentifier identifier = new NoteListIdentifier();
        identifier.folderId = GNotesApplication.getInstance().getAccountId();
        identifier.listType = 0L;
        identifier.subId = 0;
        return identifier;
    }
}
