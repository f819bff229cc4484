/*
 * Click handler that passes its attachment to the owning ImageViewBinder's callback.updateItem.
 * The callback is read at click time, and a null one makes the click do nothing.
 */
package org.quadarix.gnotes.adapter.viewBinder.detail;

import android.view.View;

import org.quadarix.gnotes.attachment.Attachment2;

final class ItemActionClickListener implements View.OnClickListener {

    final ImageViewBinder owner;

    final Attachment2 object;

    ItemActionClickListener(ImageViewBinder owner, Attachment2 object) {
        this.owner = owner;

        this.object = object;
    }

    @Override
    public final void onClick(View v) {

        if (owner.callback != null) {
            owner.callback.updateItem(object);
        }
    }
}
