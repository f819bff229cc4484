/*
 * Copies the app's database, default shared preferences and lock pattern file into the auto-backup
 * folder as encrypted files, and decrypts them back in place on restore. paths and the File arrays
 * built in backup and restore are matched by index, so the order database, preferences, pattern
 * must stay the same in all three. Before writing, backup prunes the oldest timestamped database
 * copy when the folder is full and moves any existing copy for the current schema version aside.
 */
package org.quadarix.gnotes.backup;

import android.util.Log;

import java.io.File;

import org.quadarix.gnotes.GNotesApplication;
import org.quadarix.gnotes.constants.FileConstants;
import org.quadarix.gnotes.fileops.FileMaintenance;
import org.quadarix.gnotes.preference.PreferenceStore;
import org.quadarix.gnotes.util.AppFileUtils;
import org.quadarix.gnotes.util.DisplayUtils;
import org.quadarix.gnotes.util.SystemUtils;

public class DbFileBackup {

  private static final String TAG = DbFileBackup.class.getSimpleName();
  private final GNotesApplication app = GNotesApplication.getInstance();
  private final String dbPath = app.getDatabasePath("gnotes").getPath();
  private final String sharedPrefsPath = app.getApplicationInfo().dataDir
      + "/shared_prefs/" + app.getPackageName() + "_preferences.xml";
  // the lock pattern file as LockPatternUtils keeps it
  private final String gesturePath = app.getFilesDir().getAbsolutePath() + "gesture.key";

  private final String[] paths = new String[] {dbPath, sharedPrefsPath,
      gesturePath};

  public final void backup() {
    if (!FileConstants.AppFiles.GNOTES_AUTO_BACKUP_DIR.exists()) {
      FileConstants.AppFiles.GNOTES_AUTO_BACKUP_DIR.mkdirs();
    }

    // The database copy's name carries the schema version, so backups taken under different
    // versions sit side by side.
    int dbVersion = SystemUtils.getDatabaseVersion(
        GNotesApplication.getInstance().getDatabase()
    );
    String dbFileName = FileConstants.AppFiles.GNOTES_STRAW_DB_PREFIX + dbVersion;
    deleteOldestBackup();
    File dbFile =
        new File(FileConstants.AppFiles.GNOTES_AUTO_BACKUP_DIR, dbFileName);
    // An earlier copy for the same version is renamed with a millisecond timestamp suffix. That
    // keeps it as history and frees the plain name for the new copy, and deleteOldestBackup later
    // sorts on these suffixed names.
    if (dbFile.exists()) {
      dbFileName = dbFileName + "_" + System.currentTimeMillis();
      File dest = new File(FileConstants.AppFiles.GNOTES_AUTO_BACKUP_DIR,
          dbFileName);
      dbFile.renameTo(dest);
    }
    File[] fs = {dbFile, FileConstants.AppFiles.GNOTES_STRAW_SP,
        FileConstants.AppFiles.GNOTES_STRAW_PATTERN};

    int i = 0;
    int length = paths.length;
    while (i < length) {
      File src = new File(paths[i]);
      File dest = fs[i];
      if (src.exists()) {
        try {
          AppFileUtils.encryptFile(src.getAbsolutePath(), dest.getAbsolutePath());
          // The backup time is stamped after each file that encrypts without error, so one success
          // among the three resets the weekly check. A failure is only logged, and the loop moves
          // on to the next file.
          PreferenceStore.getInstance().setLastAutobackupTime(
              System.currentTimeMillis());
        } catch (Exception e) {
          Log.e(TAG, e.getMessage(), e);
        }
      }
      i++;
    }
  }

  private static void deleteOldestBackup() {
    File backupFolder = FileConstants.AppFiles.GNOTES_AUTO_BACKUP_DIR;
    File[] files = backupFolder.listFiles();
    int number = 20;
    // The limit of 20 counts every entry in the folder, not only database copies. listFiles
    // returns null when the folder can't be read, and then no pruning happens.
    if (files != null && files.length >= number) {
      File oldest = null;
      long smallest = Long.MAX_VALUE;
      for (File f : files) {
        String name = f.getName();
        if (!name.startsWith(FileConstants.AppFiles.GNOTES_STRAW_DB_PREFIX)) {
          continue;
        }
        // The timestamp is read from the fourth underscore-separated part of the name, and names
        // with fewer parts are ignored. When two values are equal, the file listed first is kept
        // as the oldest.
        String[] s = name.split("_");
        if (s.length < 4) {
          continue;
        }
        long current = DisplayUtils.parseLongOrZero(s[3]);
        if (current < smallest) {
          oldest = f;
          smallest = current;
        }
      }
      if (oldest != null) {
        File dbFile = oldest;
        Log.d(TAG, "deleteOldBackupFile#dbFileName = " + dbFile.getName());
        dbFile.delete();
      }
    }
  }

  public final void restore() {
    if (!FileConstants.AppFiles.GNOTES_AUTO_BACKUP_DIR.exists()) {
      FileConstants.AppFiles.GNOTES_AUTO_BACKUP_DIR.mkdirs();
    }

    FileMaintenance.create();
    File dbFile = FileMaintenance.getStrawBackupFile();
    File[] fs = {dbFile, FileConstants.AppFiles.GNOTES_STRAW_SP,
        FileConstants.AppFiles.GNOTES_STRAW_PATTERN};

    // A backup file that does not exist is skipped, which leaves the matching live file untouched.
    for (int i = 0, length = paths.length; i < length; i++) {
      File src = fs[i];
      File dest = new File(paths[i]);
      if (src.exists()) {
        try {
          AppFileUtils.decryptFile(src.getAbsolutePath(), dest.getAbsolutePath());
        } catch (Exception e) {
          Log.e(TAG, e.getMessage(), e);
          // a file that cannot be restored fails the restore, so it is not reported as done
          throw new IllegalStateException(e);
        }
      }
    }
  }
}
