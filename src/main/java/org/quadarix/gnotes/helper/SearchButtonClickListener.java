/*
 * Submits the current query when it is non-empty: onClose through notifyHidden, then onSearch,
 * then the bar switches to up/down navigation. queryText must already be set, since isEmpty is
 * called on it.
 */
package org.quadarix.gnotes.helper;

import android.text.TextUtils;
import android.view.View;

final class SearchButtonClickListener implements View.OnClickListener {
    final SearchBar searchBar;

    SearchButtonClickListener(SearchBar searchBar) {
        this.searchBar = searchBar;
    }

    @Override
    public final void onClick(View view) {
        if (!searchBar.queryText.isEmpty()) {
            searchBar.notifyHidden();
            if (!TextUtils.isEmpty(searchBar.queryText) && searchBar.listener != null) {
                searchBar.listener.onSearch(searchBar.queryText);
            }
            searchBar.updateNavButtons(false);
        }
    }
}
