/*
 * Click handler for an image attachment row. It reports the item and its position to the callback,
 * but only when the owning ImageViewBinder's listener says edit mode is off and a callback was
 * given.
 */
package org.quadarix.gnotes.adapter.viewBinder.detail;

import android.view.View;

import org.quadarix.gnotes.adapter.ItemClickListener;
import org.quadarix.gnotes.framework.model.detail.item.AttachImageItem;

final class ImageItemClickListener implements View.OnClickListener {

    final ImageViewBinder owner;

    final ItemClickListener callback;

    final AttachImageItem item;
    /**
     * The position captured when the row was bound, not looked up again at click time.
     */
    final int position;

    ImageItemClickListener(
        ImageViewBinder owner,
        ItemClickListener callback,
        AttachImageItem item,
        int position) {
        this.owner = owner;
        this.callback = callback;
        this.item = item;
        this.position = position;
    }

    @Override
    public final void onClick(View v) {

        if (!owner.listener.isEditMode() &&
            callback != null) {
            callback.onItemClick(v, item, position);
        }
    }
}
