/*
 * Text watcher on the folder name that turns the field's error state on whenever the text grows
 * past 14 characters, and off otherwise.
 */
package org.quadarix.gnotes.fragment;

import android.text.Editable;
import android.text.TextWatcher;

final class FolderEditTitleWatcher implements TextWatcher {

  final FolderEditFragment fragment;

  FolderEditTitleWatcher(FolderEditFragment fragment) {
    this.fragment = fragment;
  }

  @Override
  public
  final void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {
    // do nothing
  }

  @Override
  public
  final void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {
    // do nothing
  }

  @Override
  public
  final void afterTextChanged(Editable editable) {
    // title validation
    fragment.nameLayout.setError("");
    // A 14-character name stays valid and 15 shows the error; the message is reset to empty first,
    // so the error carries no text.
    fragment.nameLayout.setErrorEnabled(editable.length() > 14);
  }
}
