/*
 * Holds references to the views of one note-list row, looked up once when the holder is created,
 * so later binds can set them without searching the view tree. The fields are public because
 * ListNoteTitleViewBinder reads and updates them directly.
 */
package org.quadarix.widget.noteList.viewBinder;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import org.quadarix.gnotes.R;
import org.quadarix.widget.IconTextView;

public class NoteListViewHolder extends RecyclerView.ViewHolder {

    public View leftLayout;
    public IconTextView notSelectedIV;
    public IconTextView selectedIV;
    public TextView titleTV;
    public TextView contentTV;
    public TextView timeTV;

    public IconTextView reminderIV;
    public IconTextView radioIV;
    public IconTextView videoIV;
    public IconTextView attachIV;

    public ImageView pictureIV;
    public IconTextView defaultPicture;
    public View pictureLayout;

    public View dividerBottom;

    /**
     * findViews runs here, so every field is set before the holder is first bound.
     */
    public NoteListViewHolder(View itemView) {
        super(itemView);

        findViews();
    }

    /**
     * Each cast needs the view with that id to have the stated type; an id missing from the layout
     * leaves its field null.
     */
    private void findViews() {
        leftLayout = itemView.findViewById(R.id.left_layout);
        notSelectedIV = (IconTextView) itemView.findViewById(R.id.list_not_selected);
        selectedIV = (IconTextView) itemView.findViewById(R.id.list_selected);

        titleTV = (TextView) itemView.findViewById(R.id.list_title);
        contentTV = (TextView) itemView.findViewById(R.id.list_content);
        timeTV = (TextView) itemView.findViewById(R.id.list_time);

        reminderIV = (IconTextView) itemView.findViewById(R.id.list_reminder);
        radioIV = (IconTextView) itemView.findViewById(R.id.list_radio);
        videoIV = (IconTextView) itemView.findViewById(R.id.list_video);
        attachIV = (IconTextView) itemView.findViewById(R.id.list_file);

        pictureIV = (ImageView) itemView.findViewById(R.id.list_picture);
        defaultPicture = (IconTextView) itemView.findViewById(R.id.default_picture);
        pictureLayout = itemView.findViewById(R.id.list_picture_layout);

        dividerBottom = itemView.findViewById(R.id.divider_bottom);
    }
}
