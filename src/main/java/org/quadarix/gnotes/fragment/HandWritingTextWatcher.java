/*
 * Refreshes the handwriting fragment's state on every text change; the before and after hooks do
 * nothing, and onTextChanged runs once the new text is already in place.
 */
package org.quadarix.gnotes.fragment;

import android.text.Editable;
import android.text.TextWatcher;

final class HandWritingTextWatcher implements TextWatcher {
  final HandWritingFragment fragment;

  HandWritingTextWatcher(HandWritingFragment fragment) {
    this.fragment = fragment;
  }

  @Override
  public final void beforeTextChanged(CharSequence text, int start, int count, int after) {
  }

  @Override
  public final void onTextChanged(CharSequence text, int start, int before, int count) {
    HandWritingFragment.refreshState(fragment);
  }

  @Override
  public final void afterTextChanged(Editable editable) {
  }
}
