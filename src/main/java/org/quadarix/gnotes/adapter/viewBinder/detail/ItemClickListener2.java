/*
 * Click handler for gap rows that passes the clicked view, the captured GapItem and its bound
 * position to the ItemClickListener. A null callback makes the click do nothing.
 */
package org.quadarix.gnotes.adapter.viewBinder.detail;

import android.view.View;

import org.quadarix.gnotes.adapter.ItemClickListener;
import org.quadarix.gnotes.framework.model.detail.item.GapItem;

final class ItemClickListener2 implements View.OnClickListener {

    final GapViewBinder owner;

    final ItemClickListener callback;

    final GapItem item;

    /**
     * The position is captured at bind time and is not updated if the row later moves without
     * being bound again.
     */
    final int position;

    ItemClickListener2(GapViewBinder owner, ItemClickListener callback, GapItem item,
                       int position) {
        this.owner = owner;
        this.callback = callback;
        this.item = item;
        this.position = position;
    }

    @Override
    public final void onClick(View v) {
        if (this.callback != null) {
            this.callback.onItemClick(v, this.item, this.position);
        }
    }
}
