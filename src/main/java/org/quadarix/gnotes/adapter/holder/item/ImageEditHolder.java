/*
 * Caches the views of an image attachment row: the picture, a default-picture icon, an error icon,
 * file name and size, and an edit layout with save and delete buttons. Each is found by id once in
 * the constructor, and binding code switches between them through the public fields.
 */
package org.quadarix.gnotes.adapter.holder.item;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import org.quadarix.gnotes.R;
import org.quadarix.widget.IconTextView;

public final class ImageEditHolder extends RecyclerView.ViewHolder {
    public ImageView image;
    public View editLayout;
    public IconTextView saveButton;
    public IconTextView deleteButton;
    public TextView fileName;
    public TextView fileSize;
    public IconTextView defaultPicture;
    public IconTextView errorIcon;

    /**
     * The layout must supply every id; findViewById returns null for a missing one, leaving that
     * field null.
     */
    public ImageEditHolder(View itemView) {
        super(itemView);
        image = (ImageView) itemView.findViewById(R.id.image);
        editLayout = itemView.findViewById(R.id.edit_layout);
        saveButton = (IconTextView) itemView.findViewById(R.id.btn_save);
        deleteButton = (IconTextView) itemView.findViewById(R.id.btn_delete);
        fileName = (TextView) itemView.findViewById(R.id.file_name);
        fileSize = (TextView) itemView.findViewById(R.id.file_size);
        defaultPicture = (IconTextView) itemView.findViewById(R.id.default_picture);
        errorIcon = (IconTextView) itemView.findViewById(R.id.icon_error);
    }
}
