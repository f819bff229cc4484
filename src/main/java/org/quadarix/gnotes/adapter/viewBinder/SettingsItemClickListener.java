/*
 * Tap handler for the settings row that keeps the node and bind-time position and passes them,
 * with the tapped view, to the item listener.
 */
package org.quadarix.gnotes.adapter.viewBinder;

import android.view.View;

import org.quadarix.gnotes.adapter.ItemClickListener;
import org.quadarix.gnotes.adapter.item.TreeNode;

final class SettingsItemClickListener implements View.OnClickListener {
  final SettingsItemBinder binder;
  final ItemClickListener listener;
  final TreeNode node;
  final int pos;

  SettingsItemClickListener(
      SettingsItemBinder binder, ItemClickListener listener, TreeNode node, int pos) {
    this.binder = binder;
    this.listener = listener;
    this.node = node;
    this.pos = pos;
  }

  @Override
  public void onClick(View v) {
    // No listener means the tap does nothing.
    if (listener != null) {
      listener.onItemClick(v, node, pos);
    }
  }
}
