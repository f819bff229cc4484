/*
 * Caches every view of an attachment card: the card background, the file thumbnail, name and size,
 * and an error icon. It also caches an edit strip with save and delete buttons, and a play strip
 * with a button, seek bar and time text. The constructor resolves each view by id once, and
 * binding code then shows, hides and fills these groups directly through the public fields.
 */
package org.quadarix.gnotes.adapter.holder.item;

import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import org.quadarix.gnotes.R;
import org.quadarix.widget.IconTextView;

public final class AttachHolder extends RecyclerView.ViewHolder {
    public CardView background;
    public View attachItem;
    public ImageView fileImage;
    public TextView fileName;
    public TextView fileSize;
    public IconTextView errorIcon;
    public View editButtonLayout;
    public IconTextView saveButton;
    public IconTextView deleteButton;
    public View playLayout;
    public IconTextView playButton;
    public SeekBar playSeekBar;
    public TextView playTime;

    public AttachHolder(View itemView) {
        // Each cast assumes the layout declares that id with the matching widget type. A mismatch
        // throws ClassCastException here rather than later at bind time.
        super(itemView);
        background = (CardView) itemView.findViewById(R.id.background);
        attachItem = itemView.findViewById(R.id.attach_item);
        fileImage = (ImageView) itemView.findViewById(R.id.file_image);
        fileName = (TextView) itemView.findViewById(R.id.file_name);
        fileSize = (TextView) itemView.findViewById(R.id.file_size);
        errorIcon = (IconTextView) itemView.findViewById(R.id.icon_error);
        editButtonLayout = itemView.findViewById(R.id.edit_btn_layout);
        saveButton = (IconTextView) itemView.findViewById(R.id.btn_save);
        deleteButton = (IconTextView) itemView.findViewById(R.id.btn_delete);
        playLayout = itemView.findViewById(R.id.attach_play_layout);
        playButton = (IconTextView) itemView.findViewById(R.id.play_btn);
        playSeekBar = (SeekBar) itemView.findViewById(R.id.play_seekbar);
        playTime = (TextView) itemView.findViewById(R.id.play_time);
    }
}
