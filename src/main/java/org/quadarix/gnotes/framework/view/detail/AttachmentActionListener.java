/*
 * Routes attachment actions to the screen callback; DetailItemCallback is the type
 * NoteDetailAdapter.setAttachmentData hands to its image and file binders. insertItem reports a
 * click and then leaves edit mode, removeItem reports a delete, and updateItem starts an upload
 * watched by an AttachmentJobCallback.
 */
package org.quadarix.gnotes.framework.view.detail;

import org.quadarix.gnotes.attachment.Attachment2;
import org.quadarix.gnotes.util.AttachmentUtils;

final class AttachmentActionListener implements DetailItemCallback {

    final NoteEditorCollectionView collectionView;

    AttachmentActionListener(NoteEditorCollectionView collectionView) {
        this.collectionView = collectionView;
    }

    @Override
    public void insertItem(Attachment2 att) {
        collectionView.callback.onAttachmentClick(att);
        collectionView.adapter.clearEditMode();
    }

    @Override
    public void removeItem(Attachment2 att) {
        collectionView.callback.onAttachmentDelete(att);
    }

    @Override
    public void updateItem(Attachment2 att) {
        AttachmentUtils.uploadAttachment(att, collectionView.activity,
                new AttachmentJobCallback(this, att));
    }
}
