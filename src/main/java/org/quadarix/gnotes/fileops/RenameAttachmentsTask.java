/*
 * Moves attachment files that sit under the notes directory but lack their note id in the path.
 * Each one goes to the directory derived from its note id and file type, and the new path is saved
 * in the database. A handwriting attachment also moves its linked image to the handwriting
 * directory with a .handWrite extension. Emptied folders are pruned up to two levels. Any failed
 * step leaves the rename flag set, so the whole pass can run again.
 */
package org.quadarix.gnotes.fileops;

import android.os.Environment;
import android.text.TextUtils;

import java.io.File;
import java.util.List;

import org.quadarix.gnotes.GNotesApplication;
import org.quadarix.gnotes.async.SimpleAsyncTask;
import org.quadarix.gnotes.attachment.Attachment2;
import org.quadarix.gnotes.attachment.HandWriteImage;
import org.quadarix.gnotes.constants.Constants.FileType;
import org.quadarix.gnotes.constants.FileConstants.AppFiles;
import org.quadarix.gnotes.data.AttachmentColumn;
import org.quadarix.gnotes.data.GNotesDatabaseHelper;
import org.quadarix.gnotes.preference.PreferenceStore;
import org.quadarix.gnotes.util.SystemUtils;
import org.quadarix.gnotes.util.TextHelper;

final class RenameAttachmentsTask extends SimpleAsyncTask {
    /**
     * Starts true and is only ever set to false, and onPostExecute reads it after doInBackground
     * has finished.
     */
    private boolean success = true;

    @Override
    protected Object doInBackground() {
        //附件在notes目录下但路径不包含当前notesid时 移动
        if (!SystemUtils.isExternalStorageAvailable()) {
            // Without external storage nothing is moved and the flag stays set.
            success = false;
        } else {
            GNotesDatabaseHelper db = GNotesApplication.getInstance().getDatabase();
            List<Attachment2> list = Attachment2
                    .query2(null, null, AttachmentColumn._id.name(), db);
            String sdcard = Environment
                    .getExternalStorageDirectory().toString();
            for (Attachment2 temp : list) {
                if (TextUtils.isEmpty(temp.localPath)) {
                    continue;
                }
                File originalFile = new File(temp.localPath);
                if (!originalFile.exists()) {
                    continue;
                }
                boolean isNeedMove = false;
                String noteId = temp.noteId;
                String originalFilePath = originalFile.getAbsolutePath();
                // The note id is compared after removeEmailDecorationsLegacy, and files outside
                // the notes directory are never touched.
                if (originalFilePath.startsWith(AppFiles.GNOTES_NOTES_DIR
                        .getAbsolutePath())
                        && !originalFilePath.contains(TextHelper
                        .removeEmailDecorationsLegacy(noteId))) {
                    isNeedMove = true;
                }
                if (!isNeedMove) {
                    continue;
                }
                //取文件移动目标路径，附件类型不一样得到的路径不一样
                File tFile = new File(
                        AppFiles.getDirByNoteSidAndType(temp.noteId,
                                temp.fileType),
                        originalFile.getName());
                // renameTo moves without copying and can fail, for example across file systems. A
                // failure marks the run as unsuccessful but the loop goes on with the next
                // attachment.
                boolean isSuccess = originalFile.renameTo(tFile);
                if (isSuccess) {
                    //更新附件路径（相对sdcard）
                    String key = tFile.getAbsolutePath().replace(sdcard, "");
                    Attachment2.updateLocalPath(temp, key,
                            GNotesApplication.getInstance().getDatabase());

                    if (temp.fileType == FileType.HAND_WRITE) {
                        HandWriteImage image = HandWriteImage
                                .findByAttachId(
                                        temp.attachmentId,
                                        GNotesApplication.getInstance()
                                                .getDatabase());
                        if (image != null) {
                            File tmp = new File(image.imagePath);
                            if (tmp.exists()) {
                                File handWrite = new File(
                                        AppFiles.
                                                getHandWriteRouteByNoteSid(temp.noteId),
                                        tmp.getName().replace(".png", ".handWrite"));
                                boolean nIsSuccess = tmp.renameTo(handWrite);
                                // If the image rename fails, the image record keeps its old path.
                                if (nIsSuccess) {
                                    image.imagePath = handWrite.getAbsolutePath();
                                    HandWriteImage.update(image,
                                            GNotesApplication.getInstance()
                                                    .getDatabase());
                                    removeEmptyParentDirs(tmp);
                                }
                            } else {
                                // A missing image file counts as failure, while a missing image
                                // record does not.
                                success = false;
                            }
                        }
                    }
                    // Runs after the handwriting step and prunes the attachment's old folder, plus
                    // that folder's parent if it becomes empty too.
                    removeEmptyParentDirs(originalFile);
                } else {
                    success = false;
                }
            }
        }
        return null;
    }

    @Override
    protected void onPostExecute(Object result) {
        // The flag is cleared only when no step set success to false.
        if (success) {
            PreferenceStore.getInstance().clearNeedRenameAttachmentPath();
        }
    }

    /**
     * Deletes the file's parent folder if it is empty, then the grandparent if that is now empty
     * too, and goes no higher than two levels.
     */
    private static void removeEmptyParentDirs(File originalFile) {
        File parent = originalFile.getParentFile();
        // listFiles is null for a folder that is missing or cannot be read, and then nothing is
        // deleted.
        if (parent.listFiles() != null && parent.listFiles().length == 0) {
            boolean isSuccess = parent.delete();
            if (isSuccess) {
                File pp = parent.getParentFile();
                if (pp.listFiles() != null && pp.listFiles().length == 0) {
                    pp.delete();
                }
            }
        }
    }
}
