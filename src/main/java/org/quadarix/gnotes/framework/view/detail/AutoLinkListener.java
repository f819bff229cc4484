/*
 * Forwards auto-link events from the note's edit text to the screen callback so it can show or
 * hide a link button; the text length arrives as the callback's start argument.
 */
package org.quadarix.gnotes.framework.view.detail;

import android.text.style.URLSpan;

import org.quadarix.widget.AutoLinkEditText.AutoLinkEditListener;

final class AutoLinkListener implements AutoLinkEditListener {

    final NoteEditorCollectionView collectionView;

    AutoLinkListener(NoteEditorCollectionView collectionView) {
        this.collectionView = collectionView;
    }

    @Override
    public void showAutoLinkBtn(int textLen, URLSpan span) {
        collectionView.callback.onAutoLinkShow(textLen, span);
    }

    @Override
    public void hideAutoLinkBtn() {
        collectionView.callback.onAutoLinkHide();
    }
}
