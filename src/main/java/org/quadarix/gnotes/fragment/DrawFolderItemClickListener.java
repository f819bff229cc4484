package org.quadarix.gnotes.fragment;

import android.view.View;

import org.quadarix.gnotes.adapter.ItemClickListener;
import org.quadarix.gnotes.adapter.item.TreeNode;

/**
 * Routes drawer folder clicks: kind 6 items expand or collapse, all others go to the folder presenter.
 */
final class DrawFolderItemClickListener implements ItemClickListener {
  final DrawFolderFragment fragment;

  DrawFolderItemClickListener(DrawFolderFragment fragment) {
    this.fragment = fragment;
  }

  @Override
  public final void onItemClick(View view, Object data, int position) {
    TreeNode item = fragment.adapter.getItem(position);
    // A position no longer backed by an item is ignored.
    if(item != null)
      if(item.getKind() == 6) {
        fragment.adapter.toggleFold(item, position, view);
      } else {
        fragment.folderPresenter.onItemClick(item);
      }
  }
}
