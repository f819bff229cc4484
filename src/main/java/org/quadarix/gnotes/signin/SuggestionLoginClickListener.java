/*
 * Handles the sign-in suggestion's sync button by opening LoginActivity for the given username and
 * closing the dialog.
 */
package org.quadarix.gnotes.signin;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import org.quadarix.gnotes.activity.LoginActivity;
import org.quadarix.widget.GNotesDialog;

final class SuggestionLoginClickListener implements View.OnClickListener {

  final SyncSuggestionManager owner;
  final Activity activity;
  final String username;
  final GNotesDialog dialog;

  SuggestionLoginClickListener(SyncSuggestionManager owner, Activity activity, String username,
                               GNotesDialog dialog) {
    this.owner = owner;
    this.activity = activity;
    this.username = username;
    this.dialog = dialog;
  }

  @Override
  public final void onClick(View v) {
    Intent intent = new Intent(activity, LoginActivity.class);
    // LoginActivity receives the username under the "USERNAME" key; ThirdPartySignInCallback uses
    // the same key.
    intent.putExtra("USERNAME", username);
    activity.startActivity(intent);
    dialog.dismiss();
  }
}
