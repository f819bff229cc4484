/*
 * Callback a SearchBar uses to report each new query string.
 */
package org.quadarix.gnotes.actionbar;

public interface SearchListener {

  /**
   * Called when the search text changes or is cleared.
   */
  void onSearchChanged(String query);

}
