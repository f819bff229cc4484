/*
 * Maps attachments both ways between the server form and the local row, field by field; the file
 * type travels as its FileType name.
 */
package org.quadarix.gnotes.sync.helper;

import org.quadarix.gnotes.attachment.Attachment2;
import org.quadarix.gnotes.constants.Constants.FileType;
import org.quadarix.gnotes.sync.entity.Attachment;

/**
 * Converts attachments between the server's form and the local row; the server id is the local
 * sid, the remote path the local server path.
 */
public final class AttachmentTransfer {

    private AttachmentTransfer() {
    }

    /**
     * A remote attachment for the note with this sid; its file still has to come down, so it
     * waits for download (up/down state 4).
     */
    public static Attachment2 convertRemoteToLocal(Attachment remote, String noteSid, long userId) {
        Attachment2 attachment = new Attachment2();
        attachment.sid = remote.getId();
        attachment.noteSid = noteSid;
        attachment.userId = userId;
        // A missing type gives OTHER; any other value must be a FileType name spelt exactly,
        // because valueOf is case-sensitive and throws IllegalArgumentException otherwise.
        attachment.fileType = remote.getFileType() == null ? FileType.OTHER
                : FileType.valueOf(remote.getFileType());
        attachment.fileName = remote.getFileName();
        attachment.description = remote.getDescription();
        attachment.size = remote.getSize();
        attachment.serverPath = remote.getRemotePath();
        // Status 2 marks the row as matching the server.
        attachment.status = 2;
        attachment.upDownState = 4;
        return attachment;
    }

    public static Attachment convertLocalToRemote(Attachment2 local) {
        Attachment attachment = new Attachment();
        attachment.setId(local.sid);
        // A null type stays null here and comes back as OTHER from convertRemoteToLocal, so a
        // round trip turns a missing type into OTHER.
        attachment.setFileType(local.fileType == null ? null : local.fileType.name());
        attachment.setFileName(local.fileName);
        attachment.setDescription(local.description);
        attachment.setSize(local.size);
        attachment.setRemotePath(local.serverPath);
        return attachment;
    }
}
