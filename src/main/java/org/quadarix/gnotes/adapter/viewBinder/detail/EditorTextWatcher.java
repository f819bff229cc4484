/*
 * Mirrors each change in the main note editor to the collection view: on every keystroke, the
 * whole new text is passed to focusItem and then stored as the editor adapter's content text.
 */
package org.quadarix.gnotes.adapter.viewBinder.detail;

import android.text.Editable;
import android.text.TextWatcher;

final class EditorTextWatcher implements TextWatcher {

  final TextItemViewBinder viewBinder;

  EditorTextWatcher(TextItemViewBinder viewBinder) {
    this.viewBinder = viewBinder;
  }

  @Override
  public void beforeTextChanged(CharSequence s, int start, int count, int after) {

  }

  @Override
  public void onTextChanged(CharSequence s, int start, int before, int count) {
    String content = s.toString();
    viewBinder.collectionView.focusItem(content);
    viewBinder.collectionView
        .getEditorAdapter().setContentText(content);
  }

  @Override
  public void afterTextChanged(Editable s) {

  }
}
