/*
 * Supplies an empty drawer row whose height matches the status bar height. The row carries no
 * data, so bindView does nothing and the row's whole job is done in createViewHolder.
 */
package org.quadarix.gnotes.adapter.viewBinder;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import org.quadarix.gnotes.R;
import org.quadarix.gnotes.adapter.ItemClickListener;
import org.quadarix.gnotes.adapter.ValueCallback;
import org.quadarix.gnotes.util.SystemUtils;

public final class StatusBarGapBinder implements ItemBinder {

  @Override
  public void bindView(RecyclerView.ViewHolder holder, int pos, Object item, ItemClickListener listener,
      ValueCallback callback) {

  }

  @Override
  public long getItemId(int pos) {
    return 0;
  }

  @Override
  public RecyclerView.ViewHolder createViewHolder(LayoutInflater inflater, ViewGroup parent) {
    View view = inflater.inflate(R.layout.draw_status_bar_gap_item, parent, false);
    // The layout params from inflation are replaced: the width fills the parent and the height
    // comes from SystemUtils.getStatusBarHeight, using the row's own context.
    RecyclerView.LayoutParams lp = new RecyclerView.LayoutParams(
        RecyclerView.LayoutParams.MATCH_PARENT, SystemUtils.getStatusBarHeight(
        view.getContext()));
    view.setLayoutParams(lp);
    return new StatusBarGapViewHolder(this, view);
  }
}
