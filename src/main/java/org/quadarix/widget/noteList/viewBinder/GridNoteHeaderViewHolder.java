/*
 * Plain view holder for the grid header row; it keeps only the root view.
 */
package org.quadarix.widget.noteList.viewBinder;

import android.support.v7.widget.RecyclerView;
import android.view.View;

public class GridNoteHeaderViewHolder extends RecyclerView.ViewHolder {
    public GridNoteHeaderViewHolder(View rootView) {
        super(rootView);
    }
}
