/*
 * Asks the listener for the previous match of the current query; does nothing when no listener is
 * set.
 */
package org.quadarix.gnotes.helper;

import android.view.View;

final class SearchUpClickListener implements View.OnClickListener {
    final SearchBar searchBar;

    SearchUpClickListener(SearchBar searchBar) {
        this.searchBar = searchBar;
    }

    @Override
    public final void onClick(View view) {
        if (searchBar.listener != null) {
            searchBar.listener.onPrevious(searchBar.queryText);
        }

    }
}
