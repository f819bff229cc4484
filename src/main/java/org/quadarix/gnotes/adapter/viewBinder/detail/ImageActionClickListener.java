/*
 * Click handler for an image row's delete button that asks the owning binder's callback to remove
 * the captured attachment. That callback must already be set through setCallback, because it is
 * used here without a null check.
 */
package org.quadarix.gnotes.adapter.viewBinder.detail;

import android.view.View;

import org.quadarix.gnotes.attachment.Attachment2;

final class ImageActionClickListener implements View.OnClickListener {
    final ImageViewBinder owner;

    final Attachment2 item;

    ImageActionClickListener(ImageViewBinder owner, Attachment2 item) {
        this.owner = owner;
        this.item = item;
    }

    @Override
    public final void onClick(View v) {
        this.owner.callback.removeItem(this.item);
    }
}
