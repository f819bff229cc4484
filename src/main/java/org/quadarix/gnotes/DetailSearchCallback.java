/*
 * Passes the detail screen's search bar events to the editor adapter. Each event becomes a
 * SearchAction together with the current query text.
 */
package org.quadarix.gnotes;

import org.quadarix.gnotes.helper.SearchAction;
import org.quadarix.gnotes.helper.SearchListener;

final class DetailSearchCallback implements SearchListener {
    final GNotesDetailActivity activity;

    DetailSearchCallback(GNotesDetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSearch(String text) {
        this.activity.noteCollectionView.getEditorAdapter().dispatchActionEvent(SearchAction.ADD, text);
    }

    @Override
    public void onClose() {
        // Closing clears the search and sends null as the text, since there is no query to pass.
        this.activity.noteCollectionView.getEditorAdapter().dispatchActionEvent(SearchAction.CLEAR, null);
    }

    @Override
    public void onNext(String text) {
        this.activity.noteCollectionView.getEditorAdapter().dispatchActionEvent(SearchAction.NEXT, text);
    }

    @Override
    public void onPrevious(String text) {
        this.activity.noteCollectionView.getEditorAdapter().dispatchActionEvent(SearchAction.PREVIOUS, text);
    }
}
