/*
 * Relays the undo and redo stack sizes reported by the text binders (see
 * NoteDetailAdapter.setEditHistoryListener) unchanged to the screen callback.
 */
package org.quadarix.gnotes.framework.view.detail;

import org.quadarix.widget.OnEditHistoryChangedListener;

final class EditHistoryListener implements OnEditHistoryChangedListener {

    final NoteEditorCollectionView collectionView;

    EditHistoryListener(NoteEditorCollectionView collectionView) {
        this.collectionView = collectionView;
    }

    @Override
    public void onHistoryChanged(int undoSize, int redoSize) {
        collectionView.callback.onHistoryChanged(undoSize, redoSize);
    }
}
