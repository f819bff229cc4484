/*
 * Click handler on a checkable tag row that toggles the tag's serial in the adapter's selection
 * map. A selected tag is removed and reported through onTagRemoved. An unselected tag is added and
 * reported through onTagAdded. No notify call is made here.
 */
package org.quadarix.gnotes.adapter;

import android.view.View;

import org.quadarix.gnotes.adapter.item.ItemMeta;

final class TagClickListener implements View.OnClickListener {
    final TagAdapter adapter;
    final ItemMeta tag;

    TagClickListener(TagAdapter adapter, ItemMeta tag) {
        this.adapter = adapter;
        this.tag = tag;
    }

    @Override
    public final void onClick(View v) {
        if (adapter.selectedTags.containsKey(tag.getSerial())) {
            adapter.selectedTags.remove(tag.getSerial());
            if (adapter.listener != null) {
                adapter.listener.onTagRemoved(tag.getSerial());
            }
        } else {
            adapter.selectedTags.put(tag.getSerial(), tag);
            if (adapter.listener != null) {
                adapter.listener.onTagAdded(tag.getSerial());
            }
        }
    }
}
