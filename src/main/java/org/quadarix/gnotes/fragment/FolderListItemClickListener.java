/*
 * Handles folder list row clicks according to the row's time value. A value of 0 flips the
 * all-label visibility preference and redraws the list, and -1 does the same for the uncategory
 * label. A value of -2 reports the special folder, and any other value is passed on as a folder
 * id.
 */
package org.quadarix.gnotes.fragment;

import android.view.View;

import org.quadarix.gnotes.adapter.ItemClickListener;
import org.quadarix.gnotes.adapter.item.ItemState;
import org.quadarix.gnotes.preference.PreferenceStore;

final class FolderListItemClickListener implements ItemClickListener {
  final FolderListFragment fragment;

  FolderListItemClickListener(FolderListFragment fragment) {
    this.fragment = fragment;
  }

  @Override
  public final void onItemClick(View view, Object data, int position) {
    // data must be the clicked row's ItemState; the position argument is not read.
    ItemState item = (ItemState) data;
    // Example: a row with time 42 falls through every check and reaches onFolderSelected(42).
    if(item.getTime() == 0L) {
      boolean allLabelVisible = PreferenceStore.getInstance().isAllLabelVisible();
      PreferenceStore.getInstance().setAllLabelVisible(!allLabelVisible);
      fragment.adapter.notifyDataSetChanged();
    } else if(item.getTime() == -1L) {
      boolean uncategoryLabelVisible = PreferenceStore.getInstance().isUncategoryLabelVisible();
      PreferenceStore.getInstance().setUncategoryLabelVisible(!uncategoryLabelVisible);
      fragment.adapter.notifyDataSetChanged();
    } else if(item.getTime() == -2L) {
      fragment.listener.onSpecialFolderSelected();
    } else if(fragment.listener != null) {
      fragment.listener.onFolderSelected(item.getTime());
    }
  }
}
