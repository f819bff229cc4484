/*
 * Common base for TagAdapter's holders; it holds the adapter and declares bind, so
 * onBindViewHolder can fill any row through one cast.
 */
package org.quadarix.gnotes.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import org.quadarix.gnotes.adapter.item.ItemMeta;

abstract class TagBaseViewHolder extends RecyclerView.ViewHolder {
    final TagAdapter adapter;

    public TagBaseViewHolder(TagAdapter adapter, View itemView) {
        super(itemView);
        this.adapter = adapter;
    }

    public abstract void bind(ItemMeta tag);
}
