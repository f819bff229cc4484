/*
 * Shows the row that offers to create a tag from the typed text.
 */
package org.quadarix.gnotes.adapter;

import android.view.View;
import android.widget.TextView;

import org.quadarix.gnotes.R;
import org.quadarix.gnotes.adapter.item.ItemMeta;
import org.quadarix.gnotes.util.ThemeHelper;
import org.quadarix.widget.IconTextView;

final class TagAddViewHolder extends TagBaseViewHolder {
    final TagAdapter adapter2;
    private TextView nameView;
    private IconTextView addIcon;

    public TagAddViewHolder(TagAdapter adapter, View itemView) {
        super(adapter, itemView);
        this.adapter2 = adapter;
        nameView = (TextView) itemView.findViewById(R.id.name);
        addIcon = (IconTextView) itemView.findViewById(R.id.add_icon);
    }

    /**
     * A label longer than 50 characters shows a too-long message in red and hides the add icon;
     * INVISIBLE keeps the icon's space, so the row keeps its layout. A label of exactly 50
     * characters still gets the create text with the label filled in, the visible icon and the
     * theme's accent color.
     */
    public final void bind(ItemMeta tag) {
        if (tag.getLabel().length() > 50) {
            nameView.setText(adapter2.activity.getString(R.string.tag_name_too_long));
            addIcon.setVisibility(View.INVISIBLE);
            nameView.setTextColor(adapter2.activity.getResources().getColor(R.color.primary_red));
        } else {
            nameView.setText(adapter2.activity.getString(R.string.create_tag_name, tag.getLabel()));
            addIcon.setVisibility(View.VISIBLE);
            nameView.setTextColor(ThemeHelper.getColorAccent(adapter2.activity));
        }
    }
}
