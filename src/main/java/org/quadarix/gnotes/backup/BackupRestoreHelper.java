/*
 * Coordinates the automatic database backup and the offer to restore it. getInstance lazily
 * creates one shared helper. That helper owns the DbFileBackup used by CheckBackupTask and
 * RestoreTask, and the wait dialog that RestoreTask shows and dismisses. startCheckTask runs the
 * backup check in the background. checkAndPromptRestore, called with an activity, offers a restore
 * when a backup file exists but the database has no notes.
 */
package org.quadarix.gnotes.backup;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.io.File;

import org.quadarix.gnotes.GNotesApplication;
import org.quadarix.gnotes.R;
import org.quadarix.gnotes.attachment.Note2;
import org.quadarix.gnotes.fileops.FileMaintenance;
import org.quadarix.gnotes.permission.Permission;
import org.quadarix.gnotes.permission.PermissionHelper;
import org.quadarix.widget.GNotesDialog;

public class BackupRestoreHelper {

  /**
   * RestoreTask also uses this tag when it logs a failed restore.
   */
  final static String TAG = BackupRestoreHelper.class.getSimpleName();
  private static BackupRestoreHelper instance = null;
  GNotesDialog waitDialog;

  public static BackupRestoreHelper getInstance() {
    if (instance == null) {
      instance = new BackupRestoreHelper();
    }
    return instance;
  }

  private BackupRestoreHelper() {
  }

  /**
   * The same DbFileBackup instance serves both the scheduled backup and the user-triggered
   * restore.
   */
  DbFileBackup fileBackup = new DbFileBackup();

  /**
   * Schedules an RTC alarm about 10 ms from now that fires the update action through a
   * PendingIntent that starts an activity.
   */
  public static void scheduleUpdateAlarm(Context context) {
    // Set up the intent
    Intent intent = new Intent("org.quadarix.gnotes.db.UPDATE");
    PendingIntent pendingIntent = PendingIntent
        .getActivity(context, 0, intent, intent.getFlags());
    // Set up the alarm
    AlarmManager am = (AlarmManager) context
        .getSystemService(Context.ALARM_SERVICE);

    am.set(AlarmManager.RTC, System.currentTimeMillis() + 10L, pendingIntent);

  }

  public final void startCheckTask() {
    CheckBackupTask task = new CheckBackupTask(this);
    task.execute();
  }

  public final void checkAndPromptRestore(Activity note2Activity) {
    SharedPreferences sp = PreferenceManager
        .getDefaultSharedPreferences(note2Activity);
    // db_initialize defaults to true, so the check runs on first launch and keeps running until a
    // prompt has been shown.
    boolean initialized = sp.getBoolean("db_initialize", true);
    if (initialized && !note2Activity.isFinishing()) {
      FileMaintenance.create();
      File file = FileMaintenance.getStrawBackupFile();
      boolean restore = false;
      if (file != null && file.exists()) {
        // A restore is offered only when the backup file exists and the note count is zero or
        // less.
        restore = Note2.countAll(GNotesApplication.getInstance().getDatabase())
            <= 0;
      }
      if (restore &&
          PermissionHelper.checkPermissions(
              note2Activity, Permission.READ_EXTERNAL_STORAGE)) {
        GNotesDialog dialog = new GNotesDialog(note2Activity);
        dialog.setTitle(R.string.db_backup_restore_title);
        dialog.setMessage(R.string.dbbackup_restore_found);
        dialog.setPositiveButton(android.R.string.ok,
            new RestoreClickListener(this, note2Activity, dialog));
        dialog.setNegativeButton(android.R.string.cancel, null);
        dialog.show();

        // The flag is cleared as soon as the dialog is shown, so the prompt appears at most once,
        // whether the user accepts or cancels.
        sp.edit().putBoolean("db_initialize", false).apply();
      }
    }
  }

}
