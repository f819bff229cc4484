/*
 * Handles the keyboard's search action the same way as the search button: for a non-empty query it
 * fires onClose and onSearch and switches to the navigation buttons.
 */
package org.quadarix.gnotes.helper;

import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

final class SearchEditorActionListener implements TextView.OnEditorActionListener {
    final SearchBar searchBar;

    SearchEditorActionListener(SearchBar searchBar) {
        this.searchBar = searchBar;
    }

    @Override
    public final boolean onEditorAction(TextView query, int actionId, KeyEvent key) {
        if (actionId == EditorInfo.IME_ACTION_SEARCH) {
            if (!searchBar.queryText.isEmpty()) {
                searchBar.notifyHidden();
                if (!TextUtils.isEmpty(searchBar.queryText) && searchBar.listener != null) {
                    searchBar.listener.onSearch(searchBar.queryText);
                }
                searchBar.updateNavButtons(false);
            }
        }
        // Returns true for every action, so the editor's default handling is skipped for all of
        // them.
        return true;
    }
}
