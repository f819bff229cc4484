/*
 * Clears the error shown on the reset dialog's password field as soon as its text changes, so a
 * message set by a failed attempt does not stay after the user edits the field.
 */
package org.quadarix.gnotes.dialog.lock;

import android.text.Editable;
import android.text.TextWatcher;

final class ClearErrorWatcher implements TextWatcher {
  final ResetLockDialog dialog;

  ClearErrorWatcher(ResetLockDialog dialog) {
    this.dialog = dialog;
  }

  @Override
  public final void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
    // do nothing
  }

  @Override
  public final void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
    // do nothing
  }

  @Override
  public final void afterTextChanged(Editable editable) {
    // Runs after every edit, including one that empties the field.
    dialog.passwordEdit.setError(null);
  }
}
