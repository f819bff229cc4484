/*
 * Clears the search bar's input and tells the bar's listener, if one is set, that the query is now
 * empty.
 */
package org.quadarix.gnotes.actionbar;

import android.view.View;

final class ClearClickListener implements View.OnClickListener {

  final SearchBar outer;

  ClearClickListener(SearchBar outer) {
    this.outer = outer;
  }

  @Override
  public final void onClick(View v) {
    outer.searchInput.setText("");
    if (outer.listener != null) {
      outer.listener.onSearchChanged("");
    }
  }

}
