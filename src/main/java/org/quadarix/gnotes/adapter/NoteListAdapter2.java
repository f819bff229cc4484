/*
 * Drives a tree-shaped navigation list. Each TreeNode's kind is both its view type and the key
 * into a table of eight ItemBinder objects, which create and fill the holders. setItems swaps in a
 * whole new list with item animation switched off. toggleFold splices a tag node's children into
 * or out of that same list in place. The RecyclerView reference is shared with
 * ItemAnimatorRestorer, which turns animation back on after a refresh, and the item click listener
 * is passed to the binder on every bind.
 */
package org.quadarix.gnotes.adapter;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.os.Handler;
import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;

import java.util.ArrayList;
import java.util.List;

import org.quadarix.gnotes.R;
import org.quadarix.gnotes.adapter.item.TreeNode;
import org.quadarix.gnotes.adapter.viewBinder.CountItemBinder;
import org.quadarix.gnotes.adapter.viewBinder.DividerBinder;
import org.quadarix.gnotes.adapter.viewBinder.EditItemBinder;
import org.quadarix.gnotes.adapter.viewBinder.FolderItemBinder;
import org.quadarix.gnotes.adapter.viewBinder.ItemBinder;
import org.quadarix.gnotes.adapter.viewBinder.SettingsItemBinder;
import org.quadarix.gnotes.adapter.viewBinder.StatusBarGapBinder;
import org.quadarix.gnotes.adapter.viewBinder.TagItemBinder;
import org.quadarix.gnotes.adapter.viewBinder.UserInfoBinder;
import org.quadarix.gnotes.analytics.GoogleAnalyticsHelper;
import org.quadarix.gnotes.attachment.Folder2;
import org.quadarix.gnotes.preference.PreferenceStore;

public final class NoteListAdapter2 extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Keys are the TreeNode kinds 0 to 7, the same numbers getItemViewType returns.
     */
    private SparseArray<ItemBinder<TreeNode>> viewBinders = new SparseArray<ItemBinder<TreeNode>>();
    private LayoutInflater inflater;
    private List<TreeNode> items = new ArrayList<TreeNode>();
    /**
     * Package-visible so ItemAnimatorRestorer can reach it.
     */
    RecyclerView recyclerView;

    private Activity activity;
    private ItemClickListener itemClickListener;

    public NoteListAdapter2(Activity activity, RecyclerView recyclerView) {
        this.activity = activity;
        this.recyclerView = recyclerView;
        inflater = activity.getLayoutInflater();
        viewBinders.append(0, new UserInfoBinder(this.activity));
        viewBinders.append(1, new FolderItemBinder());
        viewBinders.append(2, new DividerBinder());
        viewBinders.append(3, new SettingsItemBinder());
        viewBinders.append(4, new EditItemBinder());
        viewBinders.append(5, new StatusBarGapBinder());
        viewBinders.append(6, new TagItemBinder());
        viewBinders.append(7, new CountItemBinder());
    }

    /**
     * The list is kept by reference. The animator is removed before the full refresh and put back
     * 50 ms later by a posted ItemAnimatorRestorer. The Handler is created on the calling thread,
     * so that thread needs a Looper, normally the main thread.
     */
    public final void setItems(List<TreeNode> items) {
        this.items = items;
        recyclerView.setItemAnimator(null);
        notifyDataSetChanged();
        new Handler().postDelayed(new ItemAnimatorRestorer(this), 50);
    }

    public final void setItemClickListener(ItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    @Override public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        ItemBinder<TreeNode> viewBinder = viewBinders.get(viewType);
        if (viewBinder != null) {
            return viewBinder.createViewHolder(inflater, parent);
        } else {
            return null;
        }
    }

    @Override @SuppressWarnings("unchecked") public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Binding is skipped when the kind has no binder or the position is out of range; the last
        // argument passed to the binder is always null here.
        ItemBinder<TreeNode> viewBinder = viewBinders.get(getItemViewType(position));
        if (viewBinder != null) {
            TreeNode item = getItem(position);
            if (item != null) {
                viewBinder.bindView(holder, position, item, itemClickListener, null);
            }
        }
    }

    /**
     * An out-of-range position reports kind 0, the user info binder's type.
     */
    @Override public final int getItemViewType(int position) {
        TreeNode item = getItem(position);
        if (item == null) {
            return 0;
        } else {
            return item.getKind();
        }
    }

    /**
     * Only kind 1 rows, whose data is a Folder2, get their own id, the folder's rowId; every other
     * row shares the id -10001.
     */
    @Override public final long getItemId(int position) {
        TreeNode item = getItem(position);
        return item.getKind() == 1 ? ((Folder2) item.getData()).rowId : -10001;
    }

    public final TreeNode getItem(int position) {
        // Returns null outside 0..getItemCount()-1 instead of throwing.
        boolean isOutOfBounds = position < 0 || position >= getItemCount();
        if (isOutOfBounds) {
            return null;
        }
        return items.get(position);
    }

    @Override
    public final int getItemCount() {
        return items.size();
    }

    /**
     * Rotates the row's right_icon, then expands or collapses the tag. A tag whose visible flag is
     * true is treated as collapsed: its children are inserted right after it and the flag is
     * cleared. For example, a tag at position 3 with two children puts them at 4 and 5. Otherwise
     * the flag is set and every item equal to one of the children is removed. The flag's value
     * after the toggle is saved as the folded preference.
     */
    public final void toggleFold(TreeNode tag, int position, View rootView) {
        if (rootView != null) {
            View rightIcon = rootView.findViewById(R.id.right_icon);
            ObjectAnimator animator;
            // Over 150 ms the arrow turns from 0 to 180 degrees when collapsing, and from 180 back
            // to 0 when expanding.
            if (!tag.isVisible()){
                animator=ObjectAnimator.ofFloat(rightIcon, "rotation", 0, 180);
            }else{
                animator=ObjectAnimator.ofFloat(rightIcon, "rotation", 180, 0);
            }
            animator.setDuration(150);
            animator.setInterpolator(new AccelerateDecelerateInterpolator());
            animator.start();
        }

        if (tag.isVisible()) {// unfold
            tag.setVisible(false);
            for (int i = 0; i < tag.getChildren().size(); i++) {
                TreeNode child = tag.getChildren().get(i);
                // The pre-increment places each child one slot after the previous one, so the
                // children keep their order.
                items.add(++position, child);
            }
            notifyDataSetChanged();
            GoogleAnalyticsHelper.sendEvent("Tag", "list", "unfold");
        } else {// fold
            tag.setVisible(true);
            items.removeAll(tag.getChildren());
            notifyDataSetChanged();
            GoogleAnalyticsHelper.sendEvent("Tag", "list", "fold");
        }

        PreferenceStore.getInstance().setTagFolded(tag.isVisible());
    }
}
