/*
 * Click handler on one selected-tag chip. It removes that tag's serial from the adapter's
 * selection and reports the removal to the selection listener, if one is set. The chip itself
 * stays until the container row is bound again.
 */
package org.quadarix.gnotes.adapter;

import android.view.View;

import org.quadarix.gnotes.adapter.item.ItemMeta;

final class SelectedTagClickListener implements View.OnClickListener {
    final TagContainerViewHolder holder;
    final ItemMeta selectedTag;

    SelectedTagClickListener(TagContainerViewHolder tagContainerViewHolder, ItemMeta selectedTag) {
        holder = tagContainerViewHolder;
        this.selectedTag = selectedTag;
    }

    @Override
    public final void onClick(View v) {
        holder.adapter3.selectedTags.remove(selectedTag.getSerial());
        if (holder.adapter3.listener != null) {
            holder.adapter3.listener.onTagRemoved(selectedTag.getSerial());
        }
    }
}
