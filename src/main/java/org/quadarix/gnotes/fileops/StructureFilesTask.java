/*
 * Reorganizes attachment files into per-note, per-type directories on a background thread. Each
 * file is copied to its new place, its new path is saved, and the old file is deleted when it lay
 * inside the app directory. Handwriting attachments also get their image copied to the handwriting
 * directory. Only a full pass returns true, and onPostExecute then clears the structuring flag and
 * removes the old fixed folders under .GNotes. Files already in their target directory are
 * skipped, so a rerun after a failure goes on from where the last run stopped.
 */
package org.quadarix.gnotes.fileops;

import android.os.Environment;

import java.io.File;
import java.io.IOException;
import java.util.List;

import org.quadarix.gnotes.GNotesApplication;
import org.quadarix.gnotes.analytics.AppLog;
import org.quadarix.gnotes.async.SimpleAsyncTask;
import org.quadarix.gnotes.attachment.Attachment2;
import org.quadarix.gnotes.attachment.HandWriteImage;
import org.quadarix.gnotes.constants.Constants.FileType;
import org.quadarix.gnotes.constants.FileConstants;
import org.quadarix.gnotes.constants.FileConstants.AppFiles;
import org.quadarix.gnotes.data.AttachmentColumn;
import org.quadarix.gnotes.data.GNotesDatabaseHelper;
import org.quadarix.gnotes.preference.PreferenceStore;
import org.quadarix.gnotes.util.AppFileUtils;
import org.quadarix.gnotes.util.SystemUtils;

final class StructureFilesTask extends SimpleAsyncTask {
    
    @Override
    protected Object doInBackground() {
        return structureFiles();
    }
    
    @Override
    protected void onPostExecute(Object result) {
        // structureFiles always returns a non-null Boolean, so this unboxing cannot throw.
        Boolean success = (Boolean) result;
        if (success) {
            // The flag is cleared before the folders are deleted, so a failed deletion does not
            // make the structuring run again.
            PreferenceStore.getInstance().clearNeedStructuring();
            //删除 .GNotes目录下面的多余文件夹
            try {
                // File(File, String) still resolves the child path with its leading slash under
                // the storage root.
                File file = new File(Environment.getExternalStorageDirectory(),
                        "/.GNotes/handwrite_tmp/");
                if (file.exists()) {
                    org.apache.commons.io.FileUtils.deleteDirectory(file);
                    file.delete();
                }
                
                File file2 = new File(Environment.getExternalStorageDirectory(),
                        "/.GNotes/photo/thumbnaul/");
                if (file2.exists()) {
                    org.apache.commons.io.FileUtils.deleteDirectory(file2);
                    file2.delete();
                }
                
                File file3 = new File(Environment.getExternalStorageDirectory(),
                        "/.GNotes/thumbnaul/");
                if (file3.exists()) {
                    org.apache.commons.io.FileUtils.deleteDirectory(file3);
                    file3.delete();
                }
                
                File file4 = new File(Environment.getExternalStorageDirectory(),
                        "/.GNotes/other/");
                if (file4.exists()) {
                    org.apache.commons.io.FileUtils.deleteDirectory(file4);
                    file4.delete();
                }
                
                File file5 = new File(Environment.getExternalStorageDirectory(),
                        "/.GNotes/photo/");
                if (file5.exists()) {
                    org.apache.commons.io.FileUtils.deleteDirectory(file5);
                    file5.delete();
                }
                
                File file6 = new File(Environment.getExternalStorageDirectory(),
                        "/.GNotes/video/");
                if (file6.exists()) {
                    org.apache.commons.io.FileUtils.deleteDirectory(file6);
                    file6.delete();
                }
                
                File file7 = new File(Environment.getExternalStorageDirectory(),
                        "/.GNotes/voice/");
                if (file7.exists()) {
                    org.apache.commons.io.FileUtils.deleteDirectory(file7);
                    file7.delete();
                }
            } catch (IOException e) {
                AppLog.error(TempFileCleaner.TAG + " del htmp", e.toString(), e);
            }
        }
    }
    
    //将附件文件复制到按笔记和类型划分的目录
    private static Boolean structureFiles() {
        GNotesDatabaseHelper db = GNotesApplication.getInstance().getDatabase();
        if (SystemUtils.isExternalStorageAvailable()) {
            List<Attachment2> list = Attachment2.query2(null, null,
                    AttachmentColumn._id.name(), db);
            for (Attachment2 temp : list) {
                File originalFile = new File(temp.localPath);
                if (!originalFile.exists()) {
                    continue;
                }
                File tFile = new File(AppFiles.getDirByNoteSidAndType(
                        temp.noteId, temp.fileType), originalFile.getName());
                // Skips files that already sit inside their target directory, which is what lets a
                // repeated run pass over attachments handled before.
                if (originalFile.getAbsolutePath().startsWith(
                        tFile.getParentFile().getAbsolutePath())) {
                    continue;
                }
                try {
                    long availableSize = AppFileUtils
                            .getAvailableStorageBytes();
                    // A file that does not fit in the free space stops the run, which leaves the
                    // flag set and the old folders in place.
                    if (availableSize > originalFile.length()) {
                        // The file is copied rather than renamed, so the original stays until the
                        // explicit delete further down.
                        org.apache.commons.io.FileUtils.copyFile(originalFile, tFile);
                        // The absolute path is stored, and updateForUser writes it for the current
                        // account id.
                        temp.localPath = tFile.getAbsolutePath();
                        Attachment2.updateForUser(temp, GNotesApplication
                                .getInstance().getAccountId(), db);
                        if (temp.fileType == FileType.HAND_WRITE) {
                            HandWriteImage image = HandWriteImage
                                    .findByAttachId(temp.attachmentId, db);
                            if (image != null) {
                                File tmp = new File(image.imagePath);
                                if (tmp.exists()) {
                                    // The handwriting name comes from the attachment file, not
                                    // from the image, e.g. attachment a.png gives a.handWrite.
                                    File handWrite = new File(
                                            AppFiles.
                                                    getHandWriteRouteByNoteSid(temp.noteId),
                                            originalFile.getName().replace(".png",
                                                    ".handWrite"));
                                    org.apache.commons.io.FileUtils.copyFile(tmp, handWrite);
                                    image.imagePath = handWrite.getAbsolutePath();
                                    HandWriteImage.update(image, db);
                                    // The old image is deleted only after its copy succeeds,
                                    // because a failed copy throws before this line.
                                    tmp.delete();
                                }
                            }
                        }
                        // Only originals inside the app directory are deleted, and files elsewhere
                        // on storage stay where they were.
                        if (originalFile
                                .getAbsolutePath()
                                .startsWith(
                                        FileConstants.AppFiles.GNOTES_DIR
                                                .getAbsolutePath())) {
                            originalFile.delete();
                        }
                    } else {
                        return false;
                    }
                } catch (IOException e) {
                    // An IOException from either copy ends the pass with false, and attachments
                    // handled so far keep their new paths.
                    AppLog.error(TempFileCleaner.TAG + " Structuring CopyFile",
                            e.toString(), e);
                    return false;
                }
            }
            // This is also reached when there are no attachments.
            return true;
        }
        // Missing external storage counts as failure, so the flag stays set.
        return false;
    }
}
