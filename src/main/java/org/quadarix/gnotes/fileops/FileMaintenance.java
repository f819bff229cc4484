/*
 * Static entry points for attachment file upkeep. Two one-shot migration tasks start only while
 * their preference flag is set. There is also a fire-and-forget attachment copy and a lookup of
 * the straw database backup. Each migration clears its own flag only on success, so after a failed
 * run the next call starts it again.
 */
package org.quadarix.gnotes.fileops;

import java.io.File;

import org.quadarix.gnotes.GNotesApplication;
import org.quadarix.gnotes.analytics.AppLog;
import org.quadarix.gnotes.constants.FileConstants;
import org.quadarix.gnotes.preference.PreferenceStore;
import org.quadarix.gnotes.util.SystemUtils;

public class FileMaintenance {
    
    private static final String TAG = FileMaintenance.class.getSimpleName();
    
    public static FileMaintenance create() {
        return new FileMaintenance();
    }
    
    public static void startStructuring() {
        PreferenceStore prefStore = PreferenceStore.getInstance();
        if (prefStore.needStructuring()) {
            AppLog.debug(TAG, "startStructuring");
            new StructureFilesTask().execute();
        }
    }
    
    public static File getStrawBackupFile() {
        int version = SystemUtils.getDatabaseVersion(GNotesApplication
                .getInstance().getDatabase());
        // The backup name is the straw prefix followed by the current database version, e.g.
        // version 12 gives the prefix plus "12".
        String fileName = FileConstants.AppFiles.GNOTES_STRAW_DB_PREFIX
                + version;
        File strawBackupFile = new File(
                FileConstants.AppFiles.GNOTES_AUTO_BACKUP_DIR, fileName);
        // Returns null when there is no backup for the current database version, so callers must
        // check for null.
        if (!strawBackupFile.exists()) {
            return null;
        }
        return strawBackupFile;
    }
    
    /**
     * targetFile is used as the destination directory, not as a file path, and the copy keeps the
     * source file name.
     */
    public static void copyAttachment(String sourceFile, String targetFile) {
        new CopyAttachmentTask(sourceFile, targetFile).execute();
    }
    
    public static void startRenamingAttachmentPaths() {
        PreferenceStore prefStore = PreferenceStore.getInstance();
        if (prefStore.needRenameAttachmentPath()) {
            AppLog.debug(TAG, "startRenameAttachmentLocalPath");
            new RenameAttachmentsTask().execute();
        }
    }
}
