/*
 * Draws a drawer row for a tree node that shows its title and a number on the right, and sends
 * taps to the shared item listener through CountItemClickListener. On each bind, the node's
 * checked flag picks between the highlight and normal theme colors.
 */
package org.quadarix.gnotes.adapter.viewBinder;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import org.quadarix.gnotes.adapter.ItemClickListener;
import org.quadarix.gnotes.adapter.ValueCallback;
import org.quadarix.gnotes.adapter.holder.SimpleItemHolder;
import org.quadarix.gnotes.adapter.item.TreeNode;
import org.quadarix.gnotes.ui.DrawerItemLayout;
import org.quadarix.gnotes.util.ThemeHelper;

public final class CountItemBinder implements ItemBinder {

  public CountItemBinder() {
  }

  @Override
  public void bindView(RecyclerView.ViewHolder holder, int pos, Object item,
      ItemClickListener listener, ValueCallback callback) {
    TreeNode node = (TreeNode) item;
    SimpleItemHolder simpleItemHolder = (SimpleItemHolder) holder;
    simpleItemHolder.itemView.setOnClickListener(
        new CountItemClickListener(this, listener, node, pos));

    // The left icon is hidden with INVISIBLE rather than GONE, so it still takes up its space in
    // the row.
    simpleItemHolder.iconLeft.setVisibility(View.INVISIBLE);
    simpleItemHolder.nameText.setText(node.getTitle());
    // The number shown is the node's depth, so a depth of 3 shows "3"; a depth of zero or less
    // leaves the right text empty.
    int count = node.getDepth();
    simpleItemHolder.rightText.setText(count > 0 ? String.valueOf(count) : "");

    // Both branches set the background and the text colors, so a recycled holder never keeps the
    // styling of the row it showed before.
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
    // Inflates the layout chosen by DrawerItemLayout into a SimpleItemHolder, the same way the
    // folder, tag, edit and settings binders do.
    View view = inflater.inflate(DrawerItemLayout.getLayout(), parent, false);
    return new SimpleItemHolder(view);
  }
}
