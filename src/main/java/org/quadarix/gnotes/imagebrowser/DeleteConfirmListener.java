/*
 * Deletes the current page's image, then reloads the note's photo list to refresh the pager, or
 * closes the browser when none remain.
 */
package org.quadarix.gnotes.imagebrowser;

import android.text.TextUtils;
import android.view.View;

import java.util.ArrayList;

import org.quadarix.gnotes.attachment.Attachment2;

final class DeleteConfirmListener implements View.OnClickListener {
    final DeleteClickListener parentListener;

    DeleteConfirmListener(DeleteClickListener parent) {
        this.parentListener = parent;
    }

    @Override
    public final void onClick(View v) {
        ExpandImageActivity eia = parentListener.activity;
        int index = eia.imagePager.getCurrentItem();
        Attachment2 image = eia.pagerAdapter.getItemAt(index);
        if (image != null) {
            // With an empty sid the attachment goes through deleteById; otherwise markDeleted is
            // called with the account id.
            if (TextUtils.isEmpty(image.sid)) {
                Attachment2.deleteById(image.attachmentId, eia.app.getDatabase());
            } else {
                Attachment2.markDeleted(image.attachmentId, eia.app.getAccountId(), eia.app.getDatabase());
            }

            // Makes finishBrowsing report RESULT_OK so the caller learns the attachments changed.
            eia.resultChanged = true;

            View view = eia.imagePager.getChildAt(index);
            eia.imagePager.removeView(view);
            // Stays empty when the image has no note id, which ends browsing below.
            ArrayList<Attachment2> images = new ArrayList<Attachment2>();
            String noteId = image.noteId;
            if (!TextUtils.isEmpty(noteId)) {
                images = (ArrayList<Attachment2>) Attachment2.listPhotosByNote(noteId, eia.app.getAccountId(),
                        eia.app.getDatabase());
            }
            // An empty list means no photos are left, so the browser closes instead of showing an
            // empty pager.
            if (images.isEmpty()) {
                eia.finishBrowsing();
            } else {
                eia.pagerAdapter.setItems(images);
            }
        }
    }
}
