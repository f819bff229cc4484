/*
 * Wraps the status bar gap row's view and keeps a reference to the binder that created it.
 */
package org.quadarix.gnotes.adapter.viewBinder;

import android.support.v7.widget.RecyclerView;
import android.view.View;

final class StatusBarGapViewHolder extends RecyclerView.ViewHolder {

  final StatusBarGapBinder binder;

  public StatusBarGapViewHolder(StatusBarGapBinder binder, View itemView) {
    super(itemView);
    this.binder = binder;
  }
}
