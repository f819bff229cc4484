/*
 * Click handler that passes the captured attachment to the binder's listener through updateItem.
 * It reads the listener when the click happens and does nothing if none is set.
 */
package org.quadarix.gnotes.adapter.viewBinder.detail;

import android.view.View;

import org.quadarix.gnotes.attachment.Attachment2;

final class FileDeleteClickListener implements View.OnClickListener {

    final AttachmentViewBinder binder;

    final Attachment2 item;

    FileDeleteClickListener(AttachmentViewBinder binder, Attachment2 item) {
        this.binder = binder;
        this.item = item;
    }

    @Override
    public final void onClick(View v) {
        if (this.binder.listener != null) {
            this.binder.listener.updateItem(this.item);
        }
    }
}
