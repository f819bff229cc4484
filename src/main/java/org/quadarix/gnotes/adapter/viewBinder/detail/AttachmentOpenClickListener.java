/*
 * On a tap, hands the captured attachment to the binder's detail item callback through insertItem.
 * The callback is read at click time, so it must have been set on the binder by then.
 */
package org.quadarix.gnotes.adapter.viewBinder.detail;

import android.view.View;

import org.quadarix.gnotes.attachment.Attachment2;

final class AttachmentOpenClickListener implements View.OnClickListener {

  final AttachmentViewBinder viewBinder;
  final Attachment2 attachment;

  AttachmentOpenClickListener(AttachmentViewBinder viewBinder, Attachment2 attachment) {
    this.viewBinder = viewBinder;
    this.attachment = attachment;
  }

  @Override
  public void onClick(View view) {
    viewBinder.listener.insertItem(attachment);
  }
}
