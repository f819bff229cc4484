/*
 * Reports every edit of the search field to the bar's listener, and shows the clear button only
 * while the field holds text.
 */
package org.quadarix.gnotes.actionbar;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;

final class SearchTextWatcher implements TextWatcher {

  final SearchBar outer;

  SearchTextWatcher(SearchBar outer) {
    this.outer = outer;
  }

  @Override
  public final void beforeTextChanged(CharSequence s, int start, int count, int after) {

  }

  @Override
  public final void onTextChanged(CharSequence s, int start, int before, int count) {

  }

  @Override
  public final void afterTextChanged(Editable s) {
    if (outer.listener != null) {
      outer.listener.onSearchChanged(s.toString());
    }
    // INVISIBLE rather than GONE keeps the button's space in the layout, so nothing shifts when
    // text appears or is cleared.
    outer.clearButton.setVisibility(TextUtils.isEmpty(s) ? View.INVISIBLE : View.VISIBLE);
  }

}
