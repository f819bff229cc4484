/*
 * Draws the settings row of the drawer with a fixed settings icon and the node title, and routes
 * taps to the item listener through SettingsItemClickListener.
 */
package org.quadarix.gnotes.adapter.viewBinder;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import org.quadarix.gnotes.R;
import org.quadarix.gnotes.adapter.ItemClickListener;
import org.quadarix.gnotes.adapter.ValueCallback;
import org.quadarix.gnotes.adapter.holder.SimpleItemHolder;
import org.quadarix.gnotes.adapter.item.TreeNode;
import org.quadarix.gnotes.ui.DrawerItemLayout;

public final class SettingsItemBinder implements ItemBinder {

  public SettingsItemBinder() {
  }

  @Override
  public void bindView(RecyclerView.ViewHolder holder, int pos, Object item,
      ItemClickListener listener, ValueCallback callback) {
    TreeNode node = (TreeNode) item;
    SimpleItemHolder simpleItemHolder = (SimpleItemHolder) holder;
    simpleItemHolder.itemView.setOnClickListener(
        new SettingsItemClickListener(this, listener, node, pos));

    // Only the glyph and title change on bind; the background and colors are not touched here, so
    // they stay as the holder last had them.
    simpleItemHolder.iconLeft.setText(R.string.ic_svg_settings);
    simpleItemHolder.nameText.setText(node.getTitle());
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
