package org.quadarix.gnotes.adapter.viewBinder.detail;

import android.view.View;

import org.quadarix.gnotes.attachment.Attachment;

final class ItemActionClickListener implements View.OnClickListener {

    final ImageViewBinder owner;

    final Attachment object;

    ItemActionClickListener(ImageViewBinder owner, Attachment object) {
        this.owner = owner;

        this.object = object;
    }

    @Override
    public final void onClick(View v) {

        if (owner.callback != null) {
            // Does nothing when the owner has no callback.
            owner.callback.onItemAction(object);
        }
    }
}
