/*
 * Receives SearchBar events: close, submit, and stepping to next or previous match.
 */
package org.quadarix.gnotes.helper;

public interface SearchListener {

    void onClose();

    void onSearch(String query);

    void onNext(String query);

    void onPrevious(String query);
}
