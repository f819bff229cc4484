/*
 * Passes a long-pressed attachment item to a value callback when one was supplied.
 */
package org.quadarix.gnotes.adapter.viewBinder.detail;

import android.view.View;

import org.quadarix.gnotes.adapter.ValueCallback;
import org.quadarix.gnotes.framework.model.detail.item.AttachFileItem;

final class AttachmentItemLongClickListener implements View.OnLongClickListener {

  final AttachmentViewBinder viewBinder;
  final ValueCallback listener;
  final AttachFileItem item;
  final int position;

  AttachmentItemLongClickListener(AttachmentViewBinder viewBinder, ValueCallback listener,
      AttachFileItem item, int position) {
    this.viewBinder = viewBinder;
    this.listener = listener;
    this.item = item;
    this.position = position;
  }

  @Override
  public boolean onLongClick(View view) {
    if (listener != null) {
      listener.onValue(item);
    }
    // Returning true consumes the long press even when there is no callback, so no ordinary click
    // follows it.
    return true;
  }
}
