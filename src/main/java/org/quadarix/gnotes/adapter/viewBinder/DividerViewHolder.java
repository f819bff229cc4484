/*
 * Holds a divider row's view and the binder that made it, and looks up the divider child once when
 * the holder is created.
 */
package org.quadarix.gnotes.adapter.viewBinder;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import org.quadarix.gnotes.R;

final class DividerViewHolder extends RecyclerView.ViewHolder {

  final DividerBinder binder;
  public View divider;

  public DividerViewHolder(DividerBinder binder, View itemView) {
    super(itemView);
    this.binder = binder;
    divider = itemView.findViewById(R.id.divider);
  }
}
