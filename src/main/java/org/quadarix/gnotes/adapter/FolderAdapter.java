/*
 * Feeds a RecyclerView with a list of ItemState folders and picks one of three row layouts from
 * each item's mode. The mode's ordinal is used as the view type, so onCreateViewHolder and
 * onBindViewHolder both map it back through FolderViewType. Three listeners are kept in package
 * fields. The holders and the per-row click and touch listener objects read those fields when an
 * event arrives and call back out to whoever set them. The folder list is kept by reference, so a
 * change made to it from outside shows only after a notify call.
 */
package org.quadarix.gnotes.adapter;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

import org.quadarix.gnotes.R;
import org.quadarix.gnotes.adapter.item.ItemState;

public final class FolderAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Activity activity;
    /**
     * Package-visible so FolderClickListener, SmartFolderClickListener and FolderTouchListener can
     * read these at event time; each may be null, and each of those callers checks before use.
     */
    View.OnClickListener clickListener;
    ItemClickListener<ItemState> itemClickListener;
    OnDragStartListener dragListener;
    private List<ItemState> folders = new ArrayList<ItemState>();

    public FolderAdapter(Activity activity) {
        this.activity = activity;
    }

    public final void setClickListener(View.OnClickListener clickListener) {
        this.clickListener = clickListener;
    }

    public final void setItemClickListener(ItemClickListener<ItemState> itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    public final void setDragListener(OnDragStartListener dragListener) {
        this.dragListener = dragListener;
    }

    /**
     * Null becomes a fresh empty list; a non-null list is kept as given, not copied, and then
     * every row is redrawn.
     */
    public final void setFolders(List<ItemState> folders) {
        this.folders = folders == null ? new ArrayList<ItemState>() : folders;
        notifyDataSetChanged();
    }

    public final List<ItemState> getFolders() {
        return folders;
    }

    /**
     * Returns null instead of throwing for a position outside 0..size-1, and getItemViewType then
     * falls back to NORMAL.
     */
    private ItemState getFolder(int position) {
        boolean isOutOfBounds = position < 0 || position >= folders.size();
        if (isOutOfBounds) {
            return null;
        }
        return folders.get(position);
    }

    @Override public final int getItemViewType(int position) {
        ItemState state = getFolder(position);
        return state == null ? FolderViewType.NORMAL.ordinal() : state.getMode().ordinal();
    }

    /**
     * The folder's time value serves as the row's stable id.
     */
    @Override public final long getItemId(int position) {
        ItemState state = getFolder(position);
        return state.getTime();
    }

    @Override public final int getItemCount() {
        return folders.size();
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view;
        RecyclerView.ViewHolder holder;
        // Any view type other than SMART or GAP, including NORMAL, gets the normal folder layout.
        if (viewType == FolderViewType.SMART.ordinal()) {
            view = activity.getLayoutInflater().inflate(R.layout.list_item_special_folder, parent, false);
            holder = new SmartFolderViewHolder(this, view);
        } else if (viewType == FolderViewType.GAP.ordinal()) {
            view = activity.getLayoutInflater().inflate(R.layout.list_item_gap, parent, false);
            holder = new GapViewHolder(this, view);
        } else {
            view = activity.getLayoutInflater().inflate(R.layout.list_item_normal_folder, parent, false);
            holder = new NormalFolderViewHolder(this, view);
        }
        return holder;
    }

    @Override public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ItemState folder = getFolder(position);
        if (folder == null) {
            return;
        }
        // GAP rows return before a click listener is attached, so gaps are bound to no data and
        // are not clickable.
        int itemViewType = getItemViewType(position);
        if (itemViewType == FolderViewType.SMART.ordinal()) {
            SmartFolderViewHolder vh = (SmartFolderViewHolder) holder;
            vh.bind(folder);

        } else if (itemViewType == FolderViewType.NORMAL.ordinal()) {
            NormalFolderViewHolder vh = (NormalFolderViewHolder) holder;
            vh.bind(folder);

        } else {
            return;
        }

        // The position is captured at this bind, so if rows move without a rebind, the listener
        // still reports the old position.
        holder.itemView.setOnClickListener(new FolderClickListener(this, folder, position));
    }

    /**
     * Scans backwards for the last NORMAL row. With modes SMART, SMART, NORMAL, NORMAL, GAP this
     * returns 3, and findFirstNormalPosition returns 2. When there is no NORMAL row, both return
     * 0, the same value as a match at index 0.
     */
    public final int findLastNormalPosition() {
        for (int i = folders.size() - 1; i >= 0; i--) {
            if (getItemViewType(i) == FolderViewType.NORMAL.ordinal()) {
                return i;
            }
        }
        return 0;
    }

    public final int findFirstNormalPosition() {
        int nSize = folders.size();
        for (int i = 0; i < nSize; i++) {
            if (getItemViewType(i) == FolderViewType.NORMAL.ordinal()) {
                return i;
            }
        }
        return 0;
    }
}
