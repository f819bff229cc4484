/*
 * Ignores the value it receives: the screen is told the editor was cleared, then the adapter flips
 * its edit mode and rebinds every row.
 */
package org.quadarix.gnotes.framework.view.detail;

import org.quadarix.gnotes.adapter.ValueCallback;

final class DetailEventListener implements ValueCallback {

    final NoteEditorCollectionView collectionView;

    DetailEventListener(NoteEditorCollectionView collectionView) {
        this.collectionView = collectionView;
    }

    @Override
    public void onValue(Object data) {
        collectionView.callback.onEditorCleared();
        collectionView.adapter.toggleEditMode();
    }
}
