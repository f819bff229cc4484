/*
 * Holder for a gap row in FolderAdapter; it keeps the adapter reference and binds no data.
 */
package org.quadarix.gnotes.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;

final class GapViewHolder extends RecyclerView.ViewHolder {

    final FolderAdapter adapter;

    public GapViewHolder(FolderAdapter adapter, View itemView) {
        super(itemView);
        this.adapter = adapter;
    }
}
