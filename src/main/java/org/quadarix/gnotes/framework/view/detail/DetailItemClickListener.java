/*
 * Turns row taps in the note list into actions: a tap on the gap row moves the cursor to the end
 * of the note text, and any other row is opened as an attachment through the screen callback.
 */
package org.quadarix.gnotes.framework.view.detail;

import android.view.View;

import org.quadarix.gnotes.adapter.ItemClickListener;
import org.quadarix.gnotes.attachment.Attachment2;
import org.quadarix.gnotes.framework.model.detail.item.DetailItem;
import org.quadarix.gnotes.framework.model.detail.item.ItemType;

final class DetailItemClickListener implements ItemClickListener {

    final NoteEditorCollectionView collectionView;

    DetailItemClickListener(NoteEditorCollectionView collectionView) {
        this.collectionView = collectionView;
    }

    @Override
    public void onItemClick(View view, Object item, int position) {
        DetailItem detailItem = (DetailItem) item;
        ItemType type = detailItem.getType();
        if (type == ItemType.GAP) {
            collectionView.adapter.notifyListEnd();
        } else {
            // Every non-gap row reaching here must carry an Attachment2, or this cast throws
            // ClassCastException.
            Attachment2 attachment = (Attachment2) detailItem.getData();
            collectionView.callback.onAttachmentView(attachment, view);
        }
    }
}
