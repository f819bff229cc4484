/*
 * Carries one attachment between the sync client and the server; AttachmentTransfer fills it from
 * the local row and turns it back into one.
 */
package org.quadarix.gnotes.sync.entity;

/**
 * An attachment of a note as the server lists it; remotePath is set once its file is uploaded.
 */
public class Attachment {

    private String id;
    /**
     * Holds the name of a FileType constant, e.g. PHOTO. AttachmentTransfer reads it back with
     * valueOf, so the spelling must match exactly.
     */
    private String fileType;
    private String fileName;
    private String description;
    /**
     * Copied to and from the local row's size unchanged.
     */
    private long size;
    private String remotePath;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getFileType() {
        return fileType;
    }

    public void setFileType(String fileType) {
        this.fileType = fileType;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public String getRemotePath() {
        return remotePath;
    }

    public void setRemotePath(String remotePath) {
        this.remotePath = remotePath;
    }

    @Override
    public String toString() {
        // fileName, description and size are left out of the text.
        return "Attachment{id=" + id + ", fileType=" + fileType + ", remotePath=" + remotePath + "}";
    }
}
