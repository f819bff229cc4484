/*
 * Handles the local-mode suggestion's sync button by starting a SignInTask for the current
 * account's email, with ThirdPartySignInCallback reporting the result.
 */
package org.quadarix.gnotes.signin;

import android.app.Activity;
import android.view.View;

import org.quadarix.widget.GNotesDialog;

final class SuggestionSyncClickListener implements View.OnClickListener {

  final SyncSuggestionManager owner;
  final Activity activity;
  final GNotesDialog dialog;

  SuggestionSyncClickListener(SyncSuggestionManager owner, Activity activity, GNotesDialog dialog) {
    this.owner = owner;
    this.activity = activity;
    this.dialog = dialog;
  }

  @Override
  public final void onClick(View v) {
    // The current account email is passed both to the task and to the callback's messages.
    final String username = owner.app.getAccount().getEmail();
    new SignInTask(owner.loginHelper, new ThirdPartySignInCallback(owner, activity, username),
        username).execute();

    dialog.dismiss();
  }
}
