/*
 * Supplies a spacer row for the detail list. It inflates the margin layout into a
 * PlaceholderHolder, and binding does nothing because the row shows no data.
 */
package org.quadarix.gnotes.adapter.viewBinder.detail;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import org.quadarix.gnotes.R;
import org.quadarix.gnotes.adapter.ItemClickListener;
import org.quadarix.gnotes.adapter.ValueCallback;
import org.quadarix.gnotes.adapter.holder.item.PlaceholderHolder;
import org.quadarix.gnotes.adapter.viewBinder.ItemBinder;

public final class MarginViewBinder implements ItemBinder {

    /**
     * Nothing to bind; the row's appearance comes entirely from its layout.
     */
    @Override
    public final void bindView(RecyclerView.ViewHolder viewHolder, int i, Object o, ItemClickListener listener,
                               ValueCallback callback) {

    }

    @Override
    public final RecyclerView.ViewHolder createViewHolder(LayoutInflater inflater, ViewGroup parent) {

        View root = inflater.inflate(R.layout.detail_list_item_margin, parent, false);
        return new PlaceholderHolder(root);
    }

    @Override
    public final long getItemId(int i) {

        // Every margin row reports this same fixed id, whatever its position.
        return 21000l;
    }

}
