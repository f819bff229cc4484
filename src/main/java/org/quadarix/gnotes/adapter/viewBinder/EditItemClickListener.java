/*
 * Tap handler for the edit row that keeps the node and position from bind time and passes them,
 * with the tapped view, to the item listener.
 */
package org.quadarix.gnotes.adapter.viewBinder;

import android.view.View;

import org.quadarix.gnotes.adapter.ItemClickListener;
import org.quadarix.gnotes.adapter.item.TreeNode;

final class EditItemClickListener implements View.OnClickListener {
  final EditItemBinder binder;
  final ItemClickListener listener;
  final TreeNode node;
  final int pos;

  EditItemClickListener(
      EditItemBinder binder, ItemClickListener listener, TreeNode node, int pos) {
    this.binder = binder;
    this.listener = listener;
    this.node = node;
    this.pos = pos;
  }

  @Override
  public void onClick(View v) {
    // Nothing happens on a tap when no listener was supplied.
    if (listener != null) {
      listener.onItemClick(v, node, pos);
    }
  }
}
