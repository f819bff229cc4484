/*
 * Asks the listener for the next match of the current query; does nothing when no listener is set.
 */
package org.quadarix.gnotes.helper;

import android.view.View;

final class SearchDownClickListener implements View.OnClickListener {
    final SearchBar searchBar;

    SearchDownClickListener(SearchBar searchBar) {
        this.searchBar = searchBar;
    }

    @Override
    public final void onClick(View view) {
        if (searchBar.listener != null) {
            searchBar.listener.onNext(searchBar.queryText);
        }

    }
}
