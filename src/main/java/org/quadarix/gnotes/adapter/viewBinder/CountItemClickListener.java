/*
 * Click handler for a count row that keeps the node and adapter position captured at bind time and
 * passes them to the item listener when the row is tapped.
 */
package org.quadarix.gnotes.adapter.viewBinder;

import android.view.View;

import org.quadarix.gnotes.adapter.ItemClickListener;
import org.quadarix.gnotes.adapter.item.TreeNode;

final class CountItemClickListener implements View.OnClickListener {
  final CountItemBinder binder;
  final ItemClickListener listener;
  final TreeNode node;
  final int pos;

  CountItemClickListener(
      CountItemBinder binder, ItemClickListener listener, TreeNode node, int pos) {
    this.binder = binder;
    this.listener = listener;
    this.node = node;
    this.pos = pos;
  }

  @Override
  public void onClick(View v) {
    // A null listener turns taps into no-ops; the position passed is the one from the last bind,
    // not one read from the adapter at click time.
    if (listener != null) {
      listener.onItemClick(v, node, pos);
    }
  }
}
