/*
 * Forwards a tap on an attachment row to the item click listener, with the bound item and its
 * adapter position. The tap is ignored while the detail view is in edit mode, and also when no
 * listener was supplied.
 */
package org.quadarix.gnotes.adapter.viewBinder.detail;

import android.view.View;

import org.quadarix.gnotes.adapter.ItemClickListener;
import org.quadarix.gnotes.framework.model.detail.item.AttachFileItem;

final class AttachmentItemClickListener implements View.OnClickListener {

  final AttachmentViewBinder viewBinder;
  final ItemClickListener listener;
  final AttachFileItem item;
  final int position;

  AttachmentItemClickListener(AttachmentViewBinder viewBinder, ItemClickListener listener,
      AttachFileItem item, int position) {
    this.viewBinder = viewBinder;
    this.listener = listener;
    this.item = item;
    this.position = position;
  }

  @Override
  public void onClick(View view) {
    // Edit mode is checked at click time rather than at bind time, so a row bound before edit mode
    // was entered still ignores taps.
    if (viewBinder.detailView.isEditMode() || listener == null) {
      return;
    }

    listener.onItemClick(view, item, position);
  }
}
