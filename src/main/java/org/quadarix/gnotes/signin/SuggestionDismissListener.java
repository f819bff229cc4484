/*
 * On dismissal of the suggestion dialog, clears the showing flag and records once in preferences
 * that the suggestion has been shown.
 */
package org.quadarix.gnotes.signin;

import android.content.DialogInterface;

final class SuggestionDismissListener implements DialogInterface.OnDismissListener {

  final SyncSuggestionManager owner;

  SuggestionDismissListener(SyncSuggestionManager owner) {
    this.owner = owner;
  }

  @Override
  public final void onDismiss(DialogInterface dialog) {
    owner.suggestionShowing.set(false);
    // The preference is read lazily and the result is cached on the manager.
    if (owner.hasShownSuggestion == null) {
      owner.hasShownSuggestion = owner.prefs.getBoolean("has_shown_suggestion_163", false);
    }
    // The preference is written only the first time; commit writes it synchronously.
    if (!owner.hasShownSuggestion) {
      owner.hasShownSuggestion = true;
      owner.prefs.edit().putBoolean("has_shown_suggestion_163", true).commit();
    }
  }
}
