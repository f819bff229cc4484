/*
 * Keeps SearchBar.queryText equal to the field's text after each edit and switches the bar back to
 * the search button because the query changed. It also runs for the setText calls in showQuery and
 * hide.
 */
package org.quadarix.gnotes.helper;

import android.text.Editable;
import android.text.TextWatcher;

import org.quadarix.gnotes.analytics.AppLog;

final class SearchTextWatcher implements TextWatcher {
    final SearchBar searchBar;

    SearchTextWatcher(SearchBar searchBar) {
        this.searchBar = searchBar;
    }

    @Override
    public final void onTextChanged(CharSequence charSequence, int start, int before, int count) {
    }

    @Override
    public final void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
    }

    @Override
    public final void afterTextChanged(Editable editable) {
        AppLog.debug(SearchBar.TAG, "queryEditText afterTextChanged......");
        searchBar.queryText = editable.toString();
        searchBar.updateNavButtons(true);
    }
}
