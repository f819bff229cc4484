/*
 * Feeds a tag picker list made of four row kinds, chosen by each ItemMeta's view type: a container
 * of selected-tag chips, a label, an add-new-tag row and a checkable tag row. The selection is a
 * single insertion-ordered map keyed by serial. It is shared with the holders and click listeners,
 * which read and change it directly and report changes through the TagSelectionListener. Changing
 * the selection does not call any notify method, so a row shows a new selection only when it is
 * bound again.
 */
package org.quadarix.gnotes.adapter;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.quadarix.gnotes.R;
import org.quadarix.gnotes.adapter.item.ItemMeta;

public final class TagAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private List<ItemMeta> items = new ArrayList<ItemMeta>();
    /**
     * Insertion order is kept, so chips appear in the order tags were selected; putting an
     * existing serial again replaces the value without moving it.
     */
    LinkedHashMap<Long, ItemMeta> selectedTags = new LinkedHashMap<Long, ItemMeta>();

    TagSelectionListener listener;
    Activity activity;

    public TagAdapter(Activity activity) {
        this.activity = activity;
    }

    public final void setTagSelectionListener(TagSelectionListener listener) {
        this.listener = listener;
    }

    /**
     * Returns the live map, not a copy.
     */
    public final Map<Long, ItemMeta> selectTag(ItemMeta tag) {
        selectedTags.put(tag.getSerial(), tag);
        return selectedTags;
    }

    /**
     * Replaces the whole selection; a later tag with the same serial overwrites an earlier one.
     */
    public final void setSelectedTags(Collection<ItemMeta> tags) {
        selectedTags.clear();
        for (ItemMeta tag : tags) {
            selectedTags.put(tag.getSerial(), tag);
        }
    }

    /**
     * A live view of the map's values, in selection order.
     */
    public final Collection<ItemMeta> getSelectedTags() {
        return selectedTags.values();
    }

    public final void setItems(List<ItemMeta> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    private ItemMeta getItem(int position) {
        boolean isOutOfBounds = position < 0 || position >= items.size();
        if (isOutOfBounds) {
            return null;
        }
        return items.get(position);
    }

    @Override public final long getItemId(int position) {
        ItemMeta item = getItem(position);
        return item.getSerial();
    }

    @Override public final int getItemViewType(int position) {
        ItemMeta item = getItem(position);
        return item.getViewType();
    }

    @Override public final int getItemCount() {
        return items.size();
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder;
        // View type 0 is the chip container, 1 is a label, 3 is the add row, and any other value,
        // such as 2, is a plain tag row.
        if (viewType == 0) {
            View view = activity.getLayoutInflater().inflate(R.layout.list_item_note_tag_container, parent, false);
            holder = new TagContainerViewHolder(this, view);

        } else if (viewType == 1) {
            View view = activity.getLayoutInflater().inflate(R.layout.list_item_note_tag_label, parent, false);
            holder = new TagLabelViewHolder(this, view);

        } else if (viewType == 3) {
            View view = activity.getLayoutInflater().inflate(R.layout.list_item_note_tag_add, parent, false);
            holder = new TagAddViewHolder(this, view);
        } else {
            View view = activity.getLayoutInflater().inflate(R.layout.list_item_note_tag_item, parent, false);
            holder = new TagItemViewHolder(this, view);
        }
        return holder;
    }

    @Override public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ItemMeta tag = getItem(position);
        if (tag == null) {
            return;
        }
        ((TagBaseViewHolder) holder).bind(tag);
        // Only tag rows and the add row get click listeners here; container and label rows get
        // none.
        if (holder instanceof TagItemViewHolder) {
            holder.itemView.setOnClickListener(new TagClickListener(this, tag));
        } else if (holder instanceof TagAddViewHolder) {
            holder.itemView.setOnClickListener(new TagAddClickListener(this, tag));
        }
    }
}
