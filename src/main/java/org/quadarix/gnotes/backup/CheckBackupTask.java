/*
 * Runs in the background and makes a new automatic backup only when three things hold. External
 * storage must be available, at least seven days must have passed by the date check, and notes
 * must have changed since the last backup time. It returns whether a backup ran.
 */
package org.quadarix.gnotes.backup;

import java.util.Date;

import org.quadarix.gnotes.GNotesApplication;
import org.quadarix.gnotes.attachment.Note2;
import org.quadarix.gnotes.preference.PreferenceStore;
import org.quadarix.gnotes.task.BackgroundTask;
import org.quadarix.gnotes.util.DateTimeUtils;
import org.quadarix.gnotes.util.SystemUtils;

final class CheckBackupTask extends BackgroundTask {

  final BackupRestoreHelper owner;

  CheckBackupTask(BackupRestoreHelper owner) {
    this.owner = owner;
  }

  @Override
  protected final Object doInBackground() {
    boolean succ = false;
    if (SystemUtils.isExternalStorageAvailable()) {
      long millis = PreferenceStore.getInstance().getLastAutobackupTime();
      int days = DateTimeUtils.daysFromToday(new Date(millis));
      // The day count is negated before the check, so only a result of -7 or lower from
      // daysFromToday passes. For example, -8 becomes 8 and qualifies, while -3 becomes 3 and
      // leaves succ false.
      days = -days;
      if (days >= 7) {
        if (Note2.hasModifiedSince(millis,
            GNotesApplication.getInstance().getDatabase())) {
          // The backup itself logs per-file failures, so succ is true once backup() returns,
          // whether or not every file was written.
          owner.fileBackup.backup();
          succ = true;
        }
      }
    }
    return succ;
  }
}
