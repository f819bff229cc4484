/*
 * Plain view holder for the header row that carries only its root view.
 */
package org.quadarix.widget.noteList.viewBinder;

import android.support.v7.widget.RecyclerView;
import android.view.View;

public class ListNoteHeaderViewHolder extends RecyclerView.ViewHolder {
    public ListNoteHeaderViewHolder(View itemView) {
        super(itemView);
    }
}
