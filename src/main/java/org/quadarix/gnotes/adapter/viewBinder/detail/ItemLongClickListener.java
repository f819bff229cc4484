/*
 * Long-click handler for an image attachment row that passes the item to the ValueCallback given
 * at bind time, if there is one.
 */
package org.quadarix.gnotes.adapter.viewBinder.detail;

import android.view.View;

import org.quadarix.gnotes.adapter.ValueCallback;
import org.quadarix.gnotes.framework.model.detail.item.AttachImageItem;

final class ItemLongClickListener implements View.OnLongClickListener {

    final ImageViewBinder owner;

    final ValueCallback callback;

    final AttachImageItem item;
    final int position;

    ItemLongClickListener(ImageViewBinder owner, ValueCallback callback, AttachImageItem item,
                          int position) {
        this.owner = owner;
        this.callback = callback;
        this.item = item;
        this.position = position;
    }

    @Override
    public final boolean onLongClick(View v) {

        if (callback != null) {
            callback.onValue(item);
        }
        // Always reports the long click as consumed, even with no callback, so no regular click
        // follows it.
        return true;
    }
}
