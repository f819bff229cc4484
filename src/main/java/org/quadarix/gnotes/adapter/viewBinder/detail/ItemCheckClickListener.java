/*
 * Click handler that hands its attachment to the owning ImageViewBinder's callback.insertItem. The
 * callback is read at click time, so it must be set before a click arrives.
 */
package org.quadarix.gnotes.adapter.viewBinder.detail;

import android.view.View;

import org.quadarix.gnotes.attachment.Attachment2;

final class ItemCheckClickListener implements View.OnClickListener {

    final ImageViewBinder owner;

    final Attachment2 item;

    ItemCheckClickListener(ImageViewBinder owner, Attachment2 item) {
        this.owner = owner;
        this.item = item;
    }

    @Override
    public final void onClick(View v) {

        owner.callback.insertItem(item);
    }
}
