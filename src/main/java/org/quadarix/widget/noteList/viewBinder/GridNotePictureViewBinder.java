/*
 * Binds a grid cell for a note shown by its picture: title, date, reminder and attachment icons,
 * selection state and the first attachment's image. bindView fills the holder from the item, then
 * replaces its click and long-click listeners, which forward to the adapter's callbacks with the
 * item and bind-time position. Selection styling reads the adapter's select mode and selected ids,
 * so a rebind is needed to reflect changes.
 */
package org.quadarix.widget.noteList.viewBinder;

import android.support.v7.widget.RecyclerView;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;

import org.quadarix.gnotes.R;
import org.quadarix.gnotes.adapter.ItemClickListener;
import org.quadarix.gnotes.adapter.ValueCallback;
import org.quadarix.gnotes.adapter.note.NoteItem;
import org.quadarix.gnotes.adapter.viewBinder.ItemBinder;
import org.quadarix.gnotes.attachment.Attachment2;
import org.quadarix.gnotes.constants.Constants;
import org.quadarix.gnotes.image.ImageLoader;
import org.quadarix.gnotes.config.ItemLayoutProvider;
import org.quadarix.gnotes.util.ThemeHelper;
import org.quadarix.widget.noteList.NoteListBaseAdapter;

public class GridNotePictureViewBinder extends GridNoteViewBinderBase implements ItemBinder<NoteItem> {
    public GridNotePictureViewBinder(NoteListBaseAdapter adapter) {
        super(adapter);
    }

    @Override
    public RecyclerView.ViewHolder createViewHolder(LayoutInflater inflater, ViewGroup parent) {
        View rootView = inflater.inflate(ItemLayoutProvider.getPictureLayout(), parent, false);
        return new GridNotePictureViewHolder(rootView);
    }

    @Override
    public void bindView(final RecyclerView.ViewHolder holder,
                         final int position,
                         final NoteItem item,
                         final ItemClickListener<NoteItem> itemClickListener,
                         final ValueCallback<NoteItem> itemLongClickListener) {
        // The holder must come from createViewHolder here; any other type fails the cast.
        final GridNotePictureViewHolder pictureHolder = (GridNotePictureViewHolder) holder;
        setTitle(pictureHolder.titleTV, item);
        setTime(pictureHolder.timeTV, item);
        setReminderIconVisible(pictureHolder.reminderIV, item.reminderTime);
        setAttachIconVisible(pictureHolder, item);
        setSelectionView(pictureHolder, item.sid);
        loadPicture(pictureHolder, item);

        // position is captured at bind time; the callback receives it unchanged even if the item
        // later moves.
        pictureHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (itemClickListener != null) {
                    itemClickListener.onItemClick(pictureHolder.itemView, item, position);
                }
            }
        });

        pictureHolder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Returns true only when a listener exists, so the long press is consumed;
                // otherwise it falls through to normal handling.
                boolean result = false;
                if (itemLongClickListener != null) {
                    itemLongClickListener.onValue(item);
                    result = true;
                }
                return result;
            }
        });
    }

    /**
     * An empty title leaves the text blank; unlike the text binder, no untitled placeholder is
     * shown over the picture.
     */
    private void setTitle(TextView titleTV, NoteItem item) {
        SpannableStringBuilder displayTitle = item.getDisplayTitle();
        if (TextUtils.isEmpty(displayTitle)) {
            titleTV.setText("");
        } else {
            titleTV.setText(displayTitle);
        }
    }

    /**
     * Same rules as the base version, but unselected or idle cells use the picture-specific
     * selectable background; selected cells get the flat selected color.
     */
    @Override
    protected void setSelectionView(GridNoteViewHolder holder, String sid) {
        if (mAdapter.isInSelectMode()) {
            holder.selectLayout.setVisibility(View.VISIBLE);
            if (mAdapter.isSelected(sid)) {
                holder.selectedIV.setVisibility(View.VISIBLE);
                holder.selectedBGView.setVisibility(View.VISIBLE);
                holder.unSelectedIV.setVisibility(View.GONE);
                holder.bgView.setBackgroundColor(ThemeHelper.getItemSelectedColor(holder.itemView.getContext()));
            } else {
                holder.selectedIV.setVisibility(View.GONE);
                holder.selectedBGView.setVisibility(View.GONE);
                holder.unSelectedIV.setVisibility(View.VISIBLE);
                holder.bgView.setBackgroundResource(ThemeHelper.getItemPictureSelectableBackground(holder.itemView.getContext()));
            }
        } else {
            holder.selectLayout.setVisibility(View.GONE);
            holder.bgView.setBackgroundResource(ThemeHelper.getItemPictureSelectableBackground(holder.itemView.getContext()));
        }
    }

    @Override
    public long getItemId(int position) {
        return mAdapter.getItemId(position);
    }

    /**
     * Shows only the first attachment, so the note must have at least one; its id is recorded with
     * the adapter before the file check, so it is recorded even when the file is missing.
     */
    private void loadPicture(GridNotePictureViewHolder holder, NoteItem item) {
        Attachment2 attachment = item.attachments.get(0);
        mAdapter.addDisplayAttachmentId(attachment.attachmentId);

        File localPicture = new File(attachment.localPath);
        if (localPicture.exists() && localPicture.isFile()) {
            holder.pictureIV.setVisibility(View.VISIBLE);
            holder.defaultPicture.setText("");

            // Hand-written and painted images are stretched to fill the view; other pictures are
            // center-cropped.
            if (attachment.fileType == Constants.FileType.HAND_WRITE || attachment.fileType == Constants.FileType.PAINT) {
                holder.pictureIV.setScaleType(ImageView.ScaleType.FIT_XY);
            } else {
                holder.pictureIV.setScaleType(ImageView.ScaleType.CENTER_CROP);
            }
            ImageLoader.displayFile(attachment.localPath, holder.pictureIV);
        } else if (attachment.upDownState != 1
                && attachment.upDownState != 2) {
            // Reached when the local file is missing and upDownState is neither 1 nor 2: the
            // picture view keeps its space but stays hidden behind the broken-photo icon.
            holder.pictureIV.setVisibility(View.INVISIBLE);
            holder.defaultPicture.setText(R.string.ic_svg_photo_broken);
        } else {
            // A missing file with upDownState 1 or 2 shows the plain photo icon instead.
            holder.pictureIV.setVisibility(View.INVISIBLE);
            holder.defaultPicture.setText(R.string.ic_svg_photo);
        }
    }
}
