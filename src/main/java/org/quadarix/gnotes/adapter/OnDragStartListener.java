/*
 * Asked to begin dragging the given row; FolderTouchListener calls it when a drag icon is touched.
 */
package org.quadarix.gnotes.adapter;

import android.support.v7.widget.RecyclerView;

public interface OnDragStartListener {
    void onStartDrag(RecyclerView.ViewHolder holder);
}
