/*
 * Click handler made for each bound folder row. It passes the clicked view, the folder and the row
 * position captured at bind time to the adapter's item click listener, and does nothing while no
 * listener is set.
 */
package org.quadarix.gnotes.adapter;

import android.view.View;

import org.quadarix.gnotes.adapter.item.ItemState;

final class FolderClickListener implements View.OnClickListener {
    final FolderAdapter adapter;
    final ItemState folder;
    final int position;

    FolderClickListener(FolderAdapter adapter, ItemState folder, int position) {
        this.adapter = adapter;
        this.folder = folder;
        this.position = position;
    }

    @Override
    public final void onClick(View v) {
        if (adapter.itemClickListener != null) {
            adapter.itemClickListener.onItemClick(v, folder, position);
        }
    }
}
