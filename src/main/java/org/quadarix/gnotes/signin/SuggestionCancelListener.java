/*
 * Clears the manager's showing flag when the suggestion dialog is cancelled.
 */
package org.quadarix.gnotes.signin;

import android.content.DialogInterface;

final class SuggestionCancelListener implements DialogInterface.OnCancelListener {

  final SyncSuggestionManager owner;

  SuggestionCancelListener(SyncSuggestionManager owner) {
    this.owner = owner;
  }

  @Override
  public final void onCancel(DialogInterface dialog) {
    // Reset here so later code sees that no suggestion dialog is on screen.
    owner.suggestionShowing.set(false);
    if (owner.listener != null) {
      SuggestionListener listener = owner.listener;
    }
  }
}
