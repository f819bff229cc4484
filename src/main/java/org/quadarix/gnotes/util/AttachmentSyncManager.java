/*
 * Performs one transfer for a job source. It looks up the attachment by the source's attach id
 * through AttachmentManager and moves the file with a new HttpSyncClient. It then builds a
 * response, stores it through applyDownloadResponse or applyUploadResponse, and returns it. A
 * download writes into AppFiles' folder for the note and file type. An upload first asks the
 * server for an upload form, sends the file and then reports its host and path. Each call builds
 * its own manager and client, so only the singleton itself is shared.
 */
package org.quadarix.gnotes.util;

import android.net.Uri;
import android.text.TextUtils;

import java.io.File;

import org.quadarix.gnotes.attachment.Attachment2;
import org.quadarix.gnotes.constants.FileConstants.AppFiles;
import org.quadarix.gnotes.service.AttachmentManager;
import org.quadarix.gnotes.sync.attachment.model.DownloadResponse;
import org.quadarix.gnotes.sync.attachment.model.UpDownResponse;
import org.quadarix.gnotes.sync.attachment.model.UpDownSource;
import org.quadarix.gnotes.sync.attachment.model.UploadResponse;
import org.quadarix.gnotes.sync.client.HttpSyncClient;
import org.quadarix.gnotes.sync.entity.UploadForm;
import org.quadarix.gnotes.sync.exception.NetworkException;

/**
 * Moves one attachment's file between this device and the file hosts, and records the result on
 * the attachment row.
 */
public final class AttachmentSyncManager {

    private static AttachmentSyncManager instance;

    public static synchronized AttachmentSyncManager getInstance() {
        if (instance == null) {
            instance = new AttachmentSyncManager();
        }
        return instance;
    }

    /**
     * Fetches the file from its server path into the note's folder for its type; null when the
     * attachment is gone or has no server path.
     */
    public UpDownResponse download(UpDownSource source) {
        AttachmentManager manager = new AttachmentManager();
        Attachment2 attachment = manager.getAttachment(source.getAttachId());
        if (attachment == null || TextUtils.isEmpty(attachment.serverPath)) {
            return null;
        }
        // The saved name is fileName, or the server path's last segment when fileName is empty,
        // cut to its last path part, e.g. /x/y/photo.jpg gives photo.jpg.
        String name = new File(TextUtils.isEmpty(attachment.fileName)
                ? Uri.parse(attachment.serverPath).getLastPathSegment() : attachment.fileName).getName();
        File local = new File(AppFiles.getDirByNoteIdAndType(attachment.noteId,
                attachment.fileType), name);
        // A false from the client returns null and leaves the row untouched.
        if (!new HttpSyncClient().downloadAttachment(attachment.serverPath, local)) {
            return null;
        }
        DownloadResponse response = new DownloadResponse();
        response.setAttachId(attachment.attachmentId);
        response.setLocalPath(local.getPath());
        // The size is measured from the written file rather than read from the row.
        response.setFileSize(local.length());
        manager.applyDownloadResponse(response);
        return response;
    }

    /**
     * Sends the file through an upload form, then tells the server where it went; null when the
     * attachment is gone or the upload failed.
     */
    public UpDownResponse upload(UpDownSource source) {
        AttachmentManager manager = new AttachmentManager();
        Attachment2 attachment = manager.getAttachment(source.getAttachId());
        if (attachment == null) {
            return null;
        }
        HttpSyncClient client = new HttpSyncClient();
        // The extension comes from fileName, or from localPath when fileName is empty. For
        // example, note.pdf sends pdf, and a name with no dot or a null path sends null.
        String path = TextUtils.isEmpty(attachment.fileName) ? attachment.localPath
                : attachment.fileName;
        int dot = path == null ? -1 : path.lastIndexOf('.');
        UploadForm form = client.requestUploadS3Form(dot < 0 ? null : path.substring(dot + 1));
        if (form == null) {
            // A missing form throws NetworkException, while a failed upload below only returns
            // null.
            throw new NetworkException("No upload form for " + attachment.sid);
        }
        if (!client.uploadAttachment(attachment, form)) {
            return null;
        }
        // The server path is the form key with a leading slash, e.g. key k gives /k. The reported
        // host comes from the form's upload URL.
        String serverPath = "/" + form.getKey();
        client.notifyUploadCompletion(EmailAddressUtils.extractId(attachment.noteId),
                attachment.sid, Uri.parse(form.getUploadUrl()).getHost(), serverPath);
        UploadResponse response = new UploadResponse();
        response.setAttachId(attachment.attachmentId);
        response.setServerPath(serverPath);
        // The local path and size are copied from the row.
        response.setLocalPath(attachment.localPath);
        response.setFileSize(attachment.size);
        manager.applyUploadResponse(response);
        return response;
    }
}
