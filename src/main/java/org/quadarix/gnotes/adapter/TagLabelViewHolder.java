/*
 * Shows a plain text row in the tag list holding only the item's label; TagAdapter gives it no
 * click handling.
 */
package org.quadarix.gnotes.adapter;

import android.view.View;
import android.widget.TextView;

import org.quadarix.gnotes.R;
import org.quadarix.gnotes.adapter.item.ItemMeta;

final class TagLabelViewHolder extends TagBaseViewHolder {
    final TagAdapter adapter4;
    private TextView nameView;

    public TagLabelViewHolder(TagAdapter adapter, View itemView) {
        super(adapter, itemView);
        this.adapter4 = adapter;
        nameView = (TextView) itemView.findViewById(R.id.name);
    }

    public final void bind(ItemMeta tag) {
        nameView.setText(tag.getLabel());
    }
}
