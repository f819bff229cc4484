/*
 * Handles OK on the restore prompt: it starts a RestoreTask, which reaches the helper and activity
 * through these fields, and then dismisses the prompt.
 */
package org.quadarix.gnotes.backup;

import android.app.Activity;
import android.view.View;

import org.quadarix.widget.GNotesDialog;

final class RestoreClickListener implements View.OnClickListener {

  final BackupRestoreHelper owner;
  final Activity activity;
  final GNotesDialog dialog;

  RestoreClickListener(BackupRestoreHelper owner, Activity activity,
      GNotesDialog dialog) {
    this.owner = owner;
    this.activity = activity;
    this.dialog = dialog;
  }

  @Override
  public final void onClick(View v) {
    RestoreTask task = new RestoreTask(RestoreClickListener.this);
    task.execute();
    dialog.dismiss();
  }
}
