/*
 * Describes a note list to open, built from either a folder or a tag. It fills its identifier the
 * same way NoteListIdentifier's matching constructors do. It adds a title, a display mode and an
 * expanded flag read from the source object.
 */
package org.quadarix.gnotes.framework.model.list;

import org.quadarix.gnotes.attachment.Folder2;
import org.quadarix.gnotes.attachment.Tag2;
import org.quadarix.gnotes.preference.PreferenceStore;

public final class NoteListRequest {

    /**
     * Always a fresh identifier that each constructor fills through setters. getIdentifier hands
     * out this same mutable instance.
     */
    private NoteListIdentifier identifier = new NoteListIdentifier();
    // meta
    private String title;
    /**
     * Both constructors overwrite this, so the default of 4 never survives construction.
     */
    private int displayMode = 4; // by default
    private boolean expanded = false;

    public NoteListRequest(Folder2 folder) {
        identifier.setFolderId(folder.userId);
        identifier.setListType(folder.rowId);
        identifier.setSubId(0);

        title = folder.name;
        displayMode = folder.sortType;
        // Only the folder path sets this, from folder.locked; tag requests keep false.
        expanded = folder.locked;
    }

    public NoteListRequest(Tag2 tag) {
        identifier.setFolderId(tag.getUserId());
        // -2 is the tag-list code. The tag id goes into subId, so matchesCategory recognises the
        // result.
        identifier.setListType(-2L);
        identifier.setSubId(tag.getId());

        title = tag.getName();
        // Tag lists take their sort mode from a shared preference, not from the tag itself.
        displayMode = PreferenceStore.getInstance().getTagSortType();
    }

    public NoteListIdentifier getIdentifier() {
        return identifier;
    }

    public String getTitle() {
        return title;
    }

    public int getDisplayMode() {
        return displayMode;
    }

    public void setDisplayMode(int displayMode) {
        this.displayMode = displayMode;
    }

    public boolean isExpanded() {
        return expanded;
    }
}
