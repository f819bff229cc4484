/*
 * Shows the current selection as chips in a FlowLayout, one chip per selected tag.
 */
package org.quadarix.gnotes.adapter;

import android.view.View;
import android.widget.TextView;

import org.quadarix.gnotes.R;
import org.quadarix.gnotes.adapter.item.ItemMeta;
import org.quadarix.gnotes.util.ThemeHelper;
import org.quadarix.gnotes.util.ViewUtils;
import org.quadarix.widget.FlowLayout;

final class TagContainerViewHolder extends TagBaseViewHolder {
    final TagAdapter adapter3;
    private FlowLayout container;

    public TagContainerViewHolder(TagAdapter adapter, View itemView) {
        super(adapter, itemView);
        this.adapter3 = adapter;
        container = (FlowLayout) itemView.findViewById(R.id.container);
    }

    @Override
    public final void bind(ItemMeta tag) {
        container.removeAllViewsInLayout();
        for (ItemMeta selectedTag : adapter3.selectedTags.values()) {
            // Inflated with no parent, then added to the FlowLayout below.
            View view = adapter3.activity.getLayoutInflater().inflate(R.layout.layout_note_tag_selected, null);

            TextView nameView = (TextView) view.findViewById(R.id.name);
            View containerView = view.findViewById(R.id.layout);
            ViewUtils.setBackgroundColor(containerView, ThemeHelper.getColorAccent(adapter3.activity));
            nameView.setText(selectedTag.getLabel());
            view.setOnClickListener(new SelectedTagClickListener(this, selectedTag));
            container.addView(view);
        }
    }
}
