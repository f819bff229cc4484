/*
 * View holder base for grid note cells, holding the views shared by text and picture cells. Fields
 * stay null until findView runs, which the subclasses call from their constructors.
 */
package org.quadarix.widget.noteList.viewBinder;

import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import org.quadarix.gnotes.R;
import org.quadarix.widget.IconTextView;

public abstract class GridNoteViewHolder extends RecyclerView.ViewHolder {

    /**
     * Hides RecyclerView.ViewHolder's own itemView field; it holds the same root cast to CardView,
     * so the root layout must be a CardView.
     */
    public CardView itemView;
    public View bgView;
    public TextView titleTV;
    public TextView timeTV;
    public IconTextView reminderIV;

    public IconTextView radioIV;
    public IconTextView videoIV;
    public IconTextView fileIV;

    public View selectLayout;
    public IconTextView selectedIV;
    public IconTextView unSelectedIV;
    public View selectedBGView;

    public GridNoteViewHolder(View itemView) {
        super(itemView);
    }

    /**
     * Looks up each view by id in the given root; an id missing from a layout leaves that field
     * null and a wrong view type fails the cast.
     */
    public void findView(View rootView) {
        itemView = (CardView) rootView;
        bgView = rootView.findViewById(R.id.grid_image_layout);
        titleTV = (TextView) rootView.findViewById(R.id.grid_title);
        timeTV = (TextView) rootView.findViewById(R.id.grid_time);
        reminderIV = (IconTextView) rootView.findViewById(R.id.grid_reminder);
        radioIV = (IconTextView) rootView.findViewById(R.id.grid_radio);
        videoIV = (IconTextView) rootView.findViewById(R.id.grid_video);
        fileIV = (IconTextView) rootView.findViewById(R.id.grid_file);
        selectLayout = rootView.findViewById(R.id.select_layout);
        selectedIV = (IconTextView) rootView.findViewById(R.id.grid_selected);
        unSelectedIV = (IconTextView) rootView.findViewById(R.id.grid_not_select);
        selectedBGView = rootView.findViewById(R.id.select_bg_view);
    }
}
