/*
 * Starts a manual drag on the folder list's item touch helper when the adapter reports that a row
 * wants to be dragged.
 */
package org.quadarix.gnotes.fragment;

import android.support.v7.widget.RecyclerView;

import org.quadarix.gnotes.adapter.OnDragStartListener;

final class FolderDragStarter implements OnDragStartListener {

  final FolderListFragment fragment;

  FolderDragStarter(FolderListFragment fragment) {
    this.fragment = fragment;
  }

  @Override
  public
  final void onStartDrag(RecyclerView.ViewHolder viewHolder) {
    // When the fragment has no touch helper, the request is ignored rather than failing.
    if (fragment.touchHelper != null) {
      fragment.touchHelper.startDrag(viewHolder);
    }
  }
}
