/*
 * Shows one selectable tag: its label and a check box.
 */
package org.quadarix.gnotes.adapter;

import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import org.quadarix.gnotes.R;
import org.quadarix.gnotes.adapter.item.ItemMeta;

final class TagItemViewHolder extends TagBaseViewHolder {
    final TagAdapter adapter5;
    private TextView nameView;
    private CheckBox checkBox;

    public TagItemViewHolder(TagAdapter adapter, View itemView) {
        super(adapter, itemView);
        this.adapter5 = adapter;
        nameView = (TextView) itemView.findViewById(R.id.name);
        checkBox = (CheckBox) itemView.findViewById(R.id.checkbox);
    }

    public final void bind(ItemMeta tag) {
        nameView.setText(tag.getLabel());
        // The check box is set from the selection map at bind time, so it is checked only if the
        // tag's serial is selected at that moment.
        checkBox.setChecked(adapter5.selectedTags.containsKey(tag.getSerial()));
    }
}
