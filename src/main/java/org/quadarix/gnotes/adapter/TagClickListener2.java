/*
 * Forwards a click on one tag row to the owning adapter's item click listener, passing the clicked
 * view, the tag and the position captured when the row was bound.
 */
package org.quadarix.gnotes.adapter;

import android.view.View;

import org.quadarix.gnotes.attachment.Tag2;

final class TagClickListener2 implements View.OnClickListener {

    final Tag2 tag;
    final int position;
    final TagEditAdapter owner;

    TagClickListener2(TagEditAdapter owner, Tag2 tag, int position) {
        this.owner = owner;
        this.tag = tag;
        this.position = position;
    }

    @Override
    public void onClick(View v) {
        if (owner.itemClickListener != null) {
            owner.itemClickListener.onItemClick(v, tag, position);
        }
    }
}
