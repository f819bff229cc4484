/*
 * Handles the suggestion dialog's local-mode button by starting SwitchToLocalTask and closing the
 * dialog.
 */
package org.quadarix.gnotes.signin;

import android.app.Activity;
import android.view.View;

import org.quadarix.widget.GNotesDialog;

final class SuggestionLocalClickListener implements View.OnClickListener {

  final SyncSuggestionManager owner;
  final Activity activity;
  final GNotesDialog dialog;

  SuggestionLocalClickListener(SyncSuggestionManager owner, Activity activity, GNotesDialog dialog) {
    this.owner = owner;
    this.activity = activity;
    this.dialog = dialog;
  }

  @Override
  public final void onClick(View v) {
    // The task runs its own progress dialog, so closing this one right away does not hide the
    // switch's progress.
    new SwitchToLocalTask(owner, activity).execute();
    dialog.dismiss();
  }
}
