/*
 * Draws the tag header row of the drawer: a tag icon, the node title and a right-hand arrow whose
 * rotation shows the fold state. The first time the arrow is shown on a holder, the stored fold
 * preference is copied into the node. Each bind then applies selected or normal theme colors from
 * the checked flag, and taps go to the item listener through TagItemClickListener.
 */
package org.quadarix.gnotes.adapter.viewBinder;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import org.quadarix.gnotes.R;
import org.quadarix.gnotes.adapter.ItemClickListener;
import org.quadarix.gnotes.adapter.ValueCallback;
import org.quadarix.gnotes.adapter.holder.SimpleItemHolder;
import org.quadarix.gnotes.adapter.item.TreeNode;
import org.quadarix.gnotes.preference.PreferenceStore;
import org.quadarix.gnotes.ui.DrawerItemLayout;
import org.quadarix.gnotes.util.ThemeHelper;

public final class TagItemBinder implements ItemBinder {

  public TagItemBinder() {
  }

  @Override
  public void bindView(RecyclerView.ViewHolder holder, int pos, Object item,
      ItemClickListener listener, ValueCallback callback) {
    TreeNode node = (TreeNode) item;
    SimpleItemHolder simpleItemHolder = (SimpleItemHolder) holder;
    simpleItemHolder.itemView.setOnClickListener(
        new TagItemClickListener(this, listener, node, pos));

    simpleItemHolder.iconLeft.setText(R.string.ic_svg_tag);
    simpleItemHolder.nameText.setText(node.getTitle());
    // The tag row has no count, so the right text is removed from the layout with GONE.
    simpleItemHolder.rightText.setVisibility(View.GONE);

    // This block runs only while the arrow is not yet visible on this holder; once it is shown,
    // later binds leave the node's visible flag and the arrow rotation as they are. For example, a
    // stored value of true makes the node visible and turns the arrow 180 degrees, and false gives
    // 0 degrees.
    if (simpleItemHolder.rightIcon.getVisibility() != View.VISIBLE) {
      simpleItemHolder.rightIcon.setVisibility(View.VISIBLE);
      View icon = simpleItemHolder.rightIcon;
      // restore the stored fold state and turn the arrow to match it
      node.setVisible(PreferenceStore.getInstance().isTagFolded());
      if (node.isVisible()) {
        icon.setRotation(180);
      } else {
        icon.setRotation(0);
      }
    }
    simpleItemHolder.rightIcon.setVisibility(View.VISIBLE);

    // Both branches set the background and the colors, so a reused holder shows the current
    // checked state.
    if (node.isChecked()) {
      Context context = simpleItemHolder.itemView.getContext();
      simpleItemHolder.itemView.setBackgroundColor(ThemeHelper.getItemSelectedColor(context));
      simpleItemHolder.iconLeft.setTextColor(ThemeHelper.getColorHighlight(simpleItemHolder.iconLeft.getContext()));
      simpleItemHolder.nameText.setTextColor(ThemeHelper.getColorHighlight(simpleItemHolder.iconLeft.getContext()));
    } else {
      Context context = simpleItemHolder.itemView.getContext();
      simpleItemHolder.itemView.setBackgroundResource(ThemeHelper.getItemForeground(context));
      simpleItemHolder.iconLeft.setTextColor(ThemeHelper.getIconColorListFolder(simpleItemHolder.iconLeft.getContext()));
      simpleItemHolder.nameText.setTextColor(ThemeHelper.getTextColorPrimary(simpleItemHolder.iconLeft.getContext()));
    }
  }

  @Override
  public long getItemId(int pos) {
    return 0;
  }

  @Override
  public RecyclerView.ViewHolder createViewHolder(LayoutInflater inflater, ViewGroup parent) {
    View view = inflater.inflate(DrawerItemLayout.getLayout(), parent, false);
    return new SimpleItemHolder(view);
  }
}
