/*
 * Feeds a RecyclerView with tag rows for editing. setItems supplies the list, onCreateViewHolder
 * inflates each row into a TagViewHolder, and onBindViewHolder shows the tag's name and attaches a
 * TagClickListener2 that reports clicks through itemClickListener. TagClickListener2 reads that
 * package-visible field when the click happens, so a listener set after binding still receives
 * clicks.
 */
package org.quadarix.gnotes.adapter;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

import org.quadarix.gnotes.R;
import org.quadarix.gnotes.attachment.Tag2;

public final class TagEditAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Activity activity;
    private List<Tag2> items = new ArrayList<Tag2>();
    ItemClickListener<Tag2> itemClickListener;

    public TagEditAdapter(Activity activity) {
        this.activity = activity;
    }

    public void setItemClickListener(ItemClickListener<Tag2> listener) {
        itemClickListener = listener;
    }

    /**
     * A null list becomes an empty one, so getItemCount never sees null; a non-null list is kept
     * by reference rather than copied.
     */
    public void setItems(List<Tag2> items) {
        if (items == null) {
            this.items = new ArrayList<Tag2>();
        } else {
            this.items = items;
        }

        notifyDataSetChanged();
    }

    private Tag2 getItem(int position) {
        // Out-of-range positions yield null instead of throwing, and onBindViewHolder skips the
        // row when that happens.
        if (position < 0 || position >= items.size()) {
            return null;
        }
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return getItem(position).getId();
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        LayoutInflater layoutInflater = activity.getLayoutInflater();
        View root = layoutInflater.inflate(R.layout.list_item_tag_edit, viewGroup, false);
        return new TagViewHolder(this, root);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        Tag2 tag = getItem(position);
        if (tag == null) {
            return;
        }
        ((TagViewHolder) viewHolder).bind(tag);

        // A new listener is set on every bind, so a recycled row reports the tag and position from
        // its latest bind.
        viewHolder.itemView.setOnClickListener(new TagClickListener2(this, tag, position));
    }
}
