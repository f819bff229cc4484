/*
 * Click handler on the show or hide icon of a smart folder row; it forwards the clicked view to
 * FolderAdapter's plain click listener when one is set.
 */
package org.quadarix.gnotes.adapter;

import android.view.View;

final class SmartFolderClickListener implements View.OnClickListener {
    final SmartFolderViewHolder holder;

    SmartFolderClickListener(SmartFolderViewHolder smartFolderViewHolder) {
        holder = smartFolderViewHolder;
    }

    @Override
    public final void onClick(View v) {
        if (holder.adapter.clickListener != null) {
            holder.adapter.clickListener.onClick(v);
        }
    }
}
