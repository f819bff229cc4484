/*
 * Copies the app's database, shared preference and pattern files into an Accident_Backup folder
 * and rotates the database copies. Once the folder holds ten or more entries, it first deletes the
 * oldest timestamped database copy. It then renames any existing copy for the current database
 * version by appending the current time, so each call keeps the previous copy and writes a fresh
 * one under the plain name.
 */
package org.quadarix.gnotes.signin;

import java.io.File;

import org.quadarix.gnotes.GNotesApplication;
import org.quadarix.gnotes.analytics.AppLog;
import org.quadarix.gnotes.constants.Constants;
import org.quadarix.gnotes.constants.FileConstants;
import org.quadarix.gnotes.files.FileUtils;
import org.quadarix.gnotes.util.DisplayUtils;

/**
 *
 * Backup the database, sharedPreference and pattern file to the backup
 * directory, keeping older database backups renamed with a timestamp.
 *
 */
public class AccidentBackup {
  private static final String TAG = AccidentBackup.class.getSimpleName();
  private static File backupDir = new File(FileConstants.AppFiles.GNOTES_DIR, "/Accident_Backup/");
  private static String dbFilePrefix = "straw_db_";
  private static File spFile = new File(backupDir, "straw_sp");
  private static File patternFile = new File(backupDir, "straw_pattern");

  private GNotesApplication app = GNotesApplication.getInstance();

  public final void backup() {
    if (!backupDir.exists()) {
      backupDir.mkdirs();
    }

    File[] dbFileList = backupDir.listFiles();
    // The count includes every entry, straw_sp and straw_pattern too, and at most one file is
    // deleted per call.
    if (dbFileList != null && dbFileList.length >= 10) {
      long minTime = Long.MAX_VALUE;
      long timetmp = 0;
      File fileToDelete = null;
      for (File file : dbFileList) {
        String fileName = file.getName();
        if (!fileName.startsWith(dbFilePrefix)) {
          continue;
        }
        // A rotated copy is named straw_db_<version>_<millis>, so part 3 holds the timestamp. The
        // current plain straw_db_<version> splits into three parts and is never picked.
        final String[] nameSections = fileName.split("_");
        if (nameSections.length < 4) {
          continue;
        }
        timetmp = DisplayUtils.parseLongOrZero(nameSections[3]);
        if (timetmp < minTime) {
          minTime = timetmp;
          fileToDelete = file;
        }
      }

      if (fileToDelete != null) {
        // delete the oldest file
        AppLog.debug(TAG, "deleteOldBackupFile#dbFileName = "
            + fileToDelete.getName());
        fileToDelete.delete();
      }

    }

    // construct the backup file for db
    final String dbFileName = new StringBuffer(dbFilePrefix).append(
        app.getDatabaseVersion()).toString();
    final File dbBackup = new File(backupDir, dbFileName);
    // Renaming frees the plain name, so the copy below does not overwrite the previous backup.
    if (dbBackup.exists()) {
      final String newName = new StringBuilder(dbFileName)
          .append("_")
          .append(System.currentTimeMillis())
          .toString();
      dbBackup.renameTo(new File(backupDir, newName));
    }

    // backup db, shared preference, pattern file
    int index = 0;

    // These are matched by position with APP_DATA_PATHS, whose order must be database, shared
    // preference, pattern.
    File[] dstFiles = new File[]{dbBackup, spFile, patternFile};

    final int size = Constants.SDFilePath.APP_DATA_PATHS.length;
    for (index = 0; index < size; index++) {
      final File fromFile = new File(
          Constants.SDFilePath.APP_DATA_PATHS[index]);
      final File toFile = dstFiles[index];

      // A missing source is skipped and a failed copy is only logged, so the remaining files are
      // still tried.
      if (fromFile.exists()) {
        try {
          FileUtils.xorCopyFile(fromFile.getAbsolutePath(),
              toFile.getAbsolutePath());
        } catch (Exception e) {
          AppLog.error(TAG, e.getMessage(), e);
        }
      }
    }
  }
}
