/*
 * Click handler on the add-new-tag row. If a listener is set, it passes the row's label text to
 * onTagNameSelected, whether or not the label passed the holder's length check.
 */
package org.quadarix.gnotes.adapter;

import android.view.View;

import org.quadarix.gnotes.adapter.item.ItemMeta;

final class TagAddClickListener implements View.OnClickListener {
    final TagAdapter adapter;
    final ItemMeta tag;

    TagAddClickListener(TagAdapter adapter, ItemMeta tag) {
        this.adapter = adapter;
        this.tag = tag;
    }

    @Override
    public final void onClick(View v) {
        if (adapter.listener != null) {
            adapter.listener.onTagNameSelected(tag.getLabel());
        }
    }
}
