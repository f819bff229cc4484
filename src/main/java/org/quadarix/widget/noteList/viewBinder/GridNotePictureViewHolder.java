/*
 * Holds the views of a picture grid cell: the shared fields looked up by the base findView plus
 * the image view and the fallback icon text shown when no picture loads.
 */
package org.quadarix.widget.noteList.viewBinder;

import android.view.View;
import android.widget.ImageView;

import org.quadarix.gnotes.R;
import org.quadarix.widget.IconTextView;

public class GridNotePictureViewHolder extends GridNoteViewHolder {
    public ImageView pictureIV;
    public IconTextView defaultPicture;

    public GridNotePictureViewHolder(View itemView) {
        super(itemView);
        findViews(itemView);
    }

    private void findViews(View rootView) {
        // The base lookups must run here; the base constructor does not call them.
        super.findView(rootView);
        pictureIV = (ImageView) rootView.findViewById(R.id.grid_image);
        defaultPicture = (IconTextView) rootView.findViewById(R.id.default_picture);
    }
}
