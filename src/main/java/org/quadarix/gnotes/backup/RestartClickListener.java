/*
 * Handles OK on the restore-success dialog. It schedules the current activity's intent to relaunch
 * after 500 ms, then ends the process, so the app starts again on the restored database and
 * preferences.
 */
package org.quadarix.gnotes.backup;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.view.View;

final class RestartClickListener implements View.OnClickListener {

  final RestoreTask restoreTask;

  RestartClickListener(RestoreTask restoreTask) {
    this.restoreTask = restoreTask;
  }

  @Override
  public final void onClick(View v) {
    int pendingId = 0;

    // FLAG_CANCEL_CURRENT replaces any earlier pending intent with request code 0, so the alarm
    // carries this activity's current intent.
    PendingIntent restartIntent = PendingIntent.getActivity(
        restoreTask.confirmListener.activity,
        pendingId,
        restoreTask.confirmListener.activity.getIntent(),
        PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE
    );

    AlarmManager alarmService =
        (AlarmManager) restoreTask.confirmListener.activity.getSystemService(
            Context.ALARM_SERVICE);

    // Relaunch the activity shortly after the process exits
    alarmService.set(
        AlarmManager.RTC,
        System.currentTimeMillis() + 500,
        restartIntent);
    // The alarm must be registered before this call, since nothing after System.exit runs.
    System.exit(2);
  }
}
