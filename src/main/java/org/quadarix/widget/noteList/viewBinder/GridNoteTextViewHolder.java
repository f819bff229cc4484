/*
 * Holds the views of a text grid cell: the shared base fields plus the content text view that
 * shows the note body or checklist preview.
 */
package org.quadarix.widget.noteList.viewBinder;

import android.view.View;
import android.widget.TextView;

import org.quadarix.gnotes.R;

public class GridNoteTextViewHolder extends GridNoteViewHolder {
    public TextView contentTV;

    public GridNoteTextViewHolder(View itemView) {
        super(itemView);
        findViews(itemView);
    }

    private void findViews(View rootView) {
        super.findView(rootView);
        contentTV = (TextView) rootView.findViewById(R.id.grid_notes);
    }
}
