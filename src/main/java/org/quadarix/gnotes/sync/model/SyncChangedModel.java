/*
 * Holds flags saying which kinds of synced data changed on the remote side, and whether local
 * notes or note-tag links changed, so a sync step can check one object before deciding what to
 * fetch or push. Callers set flags through the constructor or the setters and ask
 * isSyncRemoteChanged for a combined answer. DEFAULT sets every constructor flag true, which
 * leaves only the local-note flag false.
 */
package org.quadarix.gnotes.sync.model;

public class SyncChangedModel {

    /**
     * One shared instance with the five constructor flags true and isNoteLocalChanged false;
     * calling a setter on it changes what every reader of DEFAULT sees.
     */
    public static SyncChangedModel DEFAULT = new SyncChangedModel(true, true, true, true, true);

    private boolean isFolderRemoteChanged = false;
    private boolean isTagRemoteChanged = false;
    private boolean isNoteRemoteChanged = false;
    private boolean isAttachRemoteChanged = false;

    // local changed
    private boolean isNoteLocalChanged = false;
    /**
     * This flag is counted in isSyncRemoteChanged even though it sits with the local flags.
     */
    private boolean isNoteTagChanged = false;

    public SyncChangedModel() {
    }

    /**
     * Sets five of the six flags; isNoteLocalChanged keeps its false initializer and changes only
     * through setIsNoteLocalChanged.
     */
    public SyncChangedModel(boolean isFolderRemoteChanged, boolean isTagRemoteChanged,
            boolean isNoteRemoteChanged, boolean isAttachRemoteChanged, boolean isNoteTagChanged) {
        this.isFolderRemoteChanged = isFolderRemoteChanged;
        this.isTagRemoteChanged = isTagRemoteChanged;
        this.isNoteRemoteChanged = isNoteRemoteChanged;
        this.isAttachRemoteChanged = isAttachRemoteChanged;
        this.isNoteTagChanged = isNoteTagChanged;
    }

    public boolean isFolderRemoteChanged() {
        return isFolderRemoteChanged;
    }

    public void setIsFolderRemoteChanged(boolean isFolderRemoteChanged) {
        this.isFolderRemoteChanged = isFolderRemoteChanged;
    }

    public boolean isNoteRemoteChanged() {
        return isNoteRemoteChanged;
    }

    public void setIsNoteRemoteChanged(boolean isNoteRemoteChanged) {
        this.isNoteRemoteChanged = isNoteRemoteChanged;
    }

    public boolean isAttachRemoteChanged() {
        return isAttachRemoteChanged;
    }

    public void setIsAttachRemoteChanged(boolean isAttachRemoteChanged) {
        this.isAttachRemoteChanged = isAttachRemoteChanged;
    }

    public boolean isNoteLocalChanged() {
        return isNoteLocalChanged;
    }

    public void setIsNoteLocalChanged(boolean isNoteLocalChanged) {
        this.isNoteLocalChanged = isNoteLocalChanged;
    }

    public boolean isTagRemoteChanged() {
        return isTagRemoteChanged;
    }

    public void setTagRemoteChanged(boolean isTagRemoteChanged) {
        this.isTagRemoteChanged = isTagRemoteChanged;
    }

    /**
     * True if any of the four remote flags or isNoteTagChanged is set; isNoteLocalChanged is not
     * read, so a model with only that flag true returns false.
     */
    public boolean isSyncRemoteChanged() {
        return isFolderRemoteChanged || isTagRemoteChanged || isNoteRemoteChanged
                || isAttachRemoteChanged || isNoteTagChanged;
    }

    public boolean isNoteTagChanged() {
        return isNoteTagChanged;
    }

    public void setNoteTagChanged(boolean isNoteTagChanged) {
        this.isNoteTagChanged = isNoteTagChanged;
    }

    @Override
    public String toString() {
        return "SyncChangedModel{"
                + "isFolderRemoteChanged=" + isFolderRemoteChanged
                + ", isTagRemoteChanged=" + isTagRemoteChanged
                + ", isNoteRemoteChanged=" + isNoteRemoteChanged
                + ", isAttachRemoteChanged=" + isAttachRemoteChanged
                + ", isNoteLocalChanged=" + isNoteLocalChanged
                + ", isNoteTagChanged=" + isNoteTagChanged
                + '}';
    }

}
