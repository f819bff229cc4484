/*
 * Binds gap rows in the note detail list. Each bind sets the row's height from the adapter's
 * current DetailLayoutMeasure. It then adds a click handler that reports the gap item and its
 * position to the caller's ItemClickListener. Views come from the detail_list_item_gap layout,
 * wrapped in a PlaceholderHolder.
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
import org.quadarix.gnotes.framework.model.detail.item.GapItem;
import org.quadarix.gnotes.framework.view.detail.DetailLayoutMeasure;
import org.quadarix.gnotes.framework.view.detail.NoteDetailAdapter;

public final class GapViewBinder implements ItemBinder {
    private NoteDetailAdapter adapter;

    @Override
    public final void bindView(RecyclerView.ViewHolder holder, int position, Object o,
                               ItemClickListener clickListener, ValueCallback valueCallback) {
        GapItem item = (GapItem) o;

        View itemView = holder.itemView;
        DetailLayoutMeasure model = adapter.getViewState();
        // Layout params are replaced only when the height differs, because setLayoutParams
        // requests a new layout. Rows with no params keep their size. The cast assumes the params
        // were made by the RecyclerView.
        if (itemView.getLayoutParams() != null && itemView.getLayoutParams().height != model
                .height) {
            RecyclerView.LayoutParams layoutParams =
                    (RecyclerView.LayoutParams) itemView.getLayoutParams();
            layoutParams.height = model.height;
            itemView.setLayoutParams(layoutParams);
        }
        itemView.setOnClickListener(new ItemClickListener2(this, clickListener, item, position));
    }

    public GapViewBinder(NoteDetailAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public final RecyclerView.ViewHolder createViewHolder(LayoutInflater inflater, ViewGroup parent) {
        View view =
                inflater.inflate(R.layout.detail_list_item_gap, parent, false);
        return new PlaceholderHolder(view);
    }

    @Override
    public final long getItemId(int position) {
        // Every gap row reports the same id, 11000, whatever its position.
        return 11000;
    }
}
