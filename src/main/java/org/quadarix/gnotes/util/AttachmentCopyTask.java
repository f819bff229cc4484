/*
 * Copies an attachment's source file into the folder chosen by its note id and file type on a
 * background task, then records where the copy lives. The constructor stores the attachment,
 * source path and database helper, and doInBackground runs copyAttachmentFile. That method picks a
 * free destination name, checks free space, copies the file, updates the stored local path and may
 * delete the source.
 */
package org.quadarix.gnotes.util;

import android.os.Environment;
import android.text.TextUtils;

import java.io.File;
import java.util.Date;

import org.quadarix.gnotes.GNotesApplication;
import org.quadarix.gnotes.analytics.AppLog;
import org.quadarix.gnotes.async.SimpleAsyncTask;
import org.quadarix.gnotes.attachment.Attachment2;
import org.quadarix.gnotes.constants.FileConstants;
import org.quadarix.gnotes.data.GNotesDatabaseHelper;
import org.quadarix.gnotes.files.FileUtils;

final class AttachmentCopyTask extends SimpleAsyncTask {
    /**
     * Its noteId and fileType pick the destination folder; its localPath is rewritten after a
     * successful copy.
     */
    private Attachment2 attachment;
    private String path;
    private GNotesDatabaseHelper callback;

    @Override
    protected final Object doInBackground() {
        return copyAttachmentFile();
    }

    AttachmentCopyTask(Attachment2 attachment, String path, GNotesDatabaseHelper callback) {
        this.attachment = attachment;
        this.path = path;
        this.callback = callback;
    }

    /**
     * Returns null in every case. Nothing happens when the source is missing, or when free space
     * is not larger than the source's length.
     */
    private Integer copyAttachmentFile() {
        File src = new File(path);
        if (src.exists()) {
            File dst = new File(FileConstants.AppFiles.getDirByNoteIdAndType(
                    attachment.noteId, attachment.fileType), src.getName());
            // A name clash is resolved by inserting the current time in milliseconds before the
            // extension, which is lower-cased: "photo.JPG" becomes "photo_<millis>.jpg".
            if (dst.exists()) {
                String newName = new StringBuffer().append(splitFileNameAndExtension(src.getName())[0]).append("_")
                        .append(new Date().getTime()).append(".").
                                append(splitFileNameAndExtension(src.getName())[1]).toString();
                File newDst = new File(FileConstants.AppFiles.getDirByNoteIdAndType(
                        attachment.noteId, attachment.fileType), newName);
                dst = newDst;
            }

            if (FileUtils.getSdCardFreeSpace() > src.length()) {
                try {
                    org.apache.commons.io.FileUtils.copyFile(src, dst);

                    attachment.localPath = dst.getAbsolutePath();
                    Attachment2.updateLocalPath(attachment, attachment.localPath, callback);

                    if (src.exists()) {
                        // the source is removed only when it sits in the app's own pictures folder
                        if (src.exists() && !TextUtils.isEmpty(src.getAbsolutePath())) {
                            File externalSaveDir = GNotesApplication.getInstance()
                                    .getExternalFilesDir(Environment.DIRECTORY_PICTURES);
                            if (externalSaveDir != null && externalSaveDir.exists() &&
                                    TextUtils.equals(src.getParent(), externalSaveDir.getPath())) {
                                src.delete();
                            }
                        }
                    }
                } catch (Exception e) {
                    AppLog.debug("GNotes InsertAtt copy file", e.toString(), e);
                }
            }
        }
        return null;
    }

    /**
     * Splits at the last dot into a name and a lower-cased extension, so "a.b.TXT" gives "a.b" and
     * "txt". Without a dot, or for null, the whole input is the name and the extension is empty.
     */
    private static String[] splitFileNameAndExtension(String fileName) {
        if (fileName == null || fileName.lastIndexOf('.') == -1) {
            return new String[]{fileName, ""};
        } else {
            String name = fileName.substring(0, fileName.lastIndexOf('.'));
            String ext = fileName.substring(fileName.lastIndexOf('.') + 1).toLowerCase();
            return new String[]{name, ext};
        }
    }
}
