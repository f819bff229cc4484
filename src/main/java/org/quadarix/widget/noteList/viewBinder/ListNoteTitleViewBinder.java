/*
 * Binds a note item into one row of a recycler list. It inflates a row layout into a
 * NoteListViewHolder, then on each bind fills the title, date, reminder bell, attachment icons,
 * selection state and a thumbnail, and wires click and long-click callbacks. Row count, select
 * mode, selection and the set of displayed attachment ids all come from the shared adapter in
 * mAdapter. Holders are recycled, so each helper sets the views it touches in every branch, and a
 * row keeps nothing from an earlier note.
 */
package org.quadarix.widget.noteList.viewBinder;

import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.io.File;

import org.quadarix.gnotes.R;
import org.quadarix.gnotes.adapter.note.NoteItem;
import org.quadarix.gnotes.adapter.ItemClickListener;
import org.quadarix.gnotes.adapter.viewBinder.ItemBinder;
import org.quadarix.gnotes.adapter.ValueCallback;
import org.quadarix.gnotes.attachment.Attachment2;
import org.quadarix.gnotes.constants.Constants.FileType;
import org.quadarix.gnotes.image.ImageLoader;
import org.quadarix.gnotes.config.ItemLayoutProvider;
import org.quadarix.gnotes.util.ThemeHelper;
import org.quadarix.widget.noteList.NoteListAdapter;
import org.quadarix.widget.noteList.NoteListBaseAdapter;

public class ListNoteTitleViewBinder implements ItemBinder<NoteItem> {

    /**
     * Adapter shared by every row bound here; it answers row count, select mode and selection, and
     * collects the ids of attachments shown as thumbnails.
     */
    private NoteListBaseAdapter mAdapter;

    public ListNoteTitleViewBinder(final NoteListAdapter adapter) {
        mAdapter = adapter;
    }

    @Override
    public RecyclerView.ViewHolder createViewHolder(LayoutInflater inflater, ViewGroup parent) {
        // The row layout must contain every id that NoteListViewHolder looks up, with matching
        // view types, or the casts there fail.
        final View view = inflater.inflate(ItemLayoutProvider.getNoteListItemLayout(), parent, false);
        return new NoteListViewHolder(view);
    }

    @Override
    public long getItemId(int position) {
        // Returns one fixed value for every position; the position argument is not used.
        return -1000110L;
    }

    @Override
    public void bindView(final RecyclerView.ViewHolder holder, final int position, final NoteItem item,
            final ItemClickListener<NoteItem> itemClickListener, final ValueCallback<NoteItem> itemLongClickListener) {
        final NoteListViewHolder noteListViewHolder = (NoteListViewHolder) holder;

        setTitle(noteListViewHolder.titleTV, item);
        setTime(noteListViewHolder.timeTV, item);
        setReminderIconVisible(noteListViewHolder.reminderIV, item.reminderTime);
        setAttachIconVisible(noteListViewHolder, item);
        setSelectionView(noteListViewHolder, item.sid);
        loadPicture(noteListViewHolder, item);

        // The listeners are rebuilt on each bind, so they pass on this bind's item and position
        // rather than reading them at click time.
        noteListViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (itemClickListener != null) {
                    itemClickListener.onItemClick(noteListViewHolder.itemView, item, position);
                }
            }
        });
        noteListViewHolder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // The long press is consumed only when a listener exists; returning false
                // otherwise leaves it to the view's default handling.
                if (itemLongClickListener != null) {
                    itemLongClickListener.onValue(item);
                    return true;
                }
                return false;
            }
        });
        // INVISIBLE hides the line under the last row but keeps its space, so that row stays the
        // same height as the others.
        noteListViewHolder.dividerBottom.setVisibility(isLastPosition(position) ? View.INVISIBLE : View.VISIBLE);
    }

    private boolean isLastPosition(int position) {
        // With 5 items, position 4 is last; with 0 items the target is -1, which no bound position
        // matches.
        return position == mAdapter.getItemCount() - 1;
    }

    /**
     * Select mode with the item selected shows the checked icon and a highlight colour; select
     * mode without selection shows the unchecked icon and the normal background; outside select
     * mode the left column and both icons are gone.
     */
    private void setSelectionView(NoteListViewHolder holder, String itemSId) {
        if (mAdapter.isInSelectMode()) {
            if (mAdapter.isSelected(itemSId)) {
                holder.leftLayout.setVisibility(View.VISIBLE);
                holder.notSelectedIV.setVisibility(View.GONE);
                holder.selectedIV.setVisibility(View.VISIBLE);
                holder.itemView.setBackgroundColor(ThemeHelper.getItemSelectedColor(holder.itemView.getContext()));
            } else {
                holder.leftLayout.setVisibility(View.VISIBLE);
                holder.notSelectedIV.setVisibility(View.VISIBLE);
                holder.selectedIV.setVisibility(View.GONE);
                holder.itemView.setBackgroundResource(ThemeHelper.getItemSelectableBackground(holder.itemView.getContext()));
            }
        } else {
            holder.leftLayout.setVisibility(View.GONE);
            holder.notSelectedIV.setVisibility(View.GONE);
            holder.selectedIV.setVisibility(View.GONE);
            holder.itemView.setBackgroundResource(ThemeHelper.getItemSelectableBackground(holder.itemView.getContext()));
        }
    }

    private void setAttachIconVisible(NoteListViewHolder noteListViewHolder, NoteItem item) {
        boolean hasVoice = false;
        boolean hasOther = false;
        boolean hasVideo = false;
        // Only voice, video and other attachments set a flag; photo, handwriting and paint types
        // fall to default and add no icon.
        for (Attachment2 attachment : item.attachments) {
            switch (attachment.fileType) {
            case VOICE:
                hasVoice = true;
                break;
            case VIDEO:
                hasVideo = true;
                break;
            case OTHER:
                hasOther = true;
                break;
            default:
                break;
            }

            // Stops scanning once all three flags are set, since later attachments cannot change
            // the result.
            if (hasVoice && hasOther && hasVideo) {
                break;
            }
        }

        noteListViewHolder.radioIV.setVisibility(hasVoice ? View.VISIBLE : View.GONE);
        noteListViewHolder.videoIV.setVisibility(hasVideo ? View.VISIBLE : View.GONE);
        noteListViewHolder.attachIV.setVisibility(hasOther ? View.VISIBLE : View.GONE);
    }

    private void setReminderIconVisible(View reminderIV, long reminderTime) {
        // The bell shows only for a reminder at or after the current time; a past time, including
        // 0, hides it.
        reminderIV.setVisibility((reminderTime < System.currentTimeMillis()) ? View.GONE : View.VISIBLE);
    }

    private void setTime(TextView timeTV, NoteItem item) {
        String date = item.getDisplayDate();
        timeTV.setText(date);
    }

    private void setTitle(TextView titleTV, NoteItem item) {
        SpannableStringBuilder title = item.getDisplayTitle();
        // TextUtils.isEmpty is true for null as well as for zero length, so both show the
        // untitled-note text.
        if (TextUtils.isEmpty(title)) {
            titleTV.setText(R.string.untitled_note);
        } else {
            titleTV.setText(title);
        }
    }

    private void loadPicture(final NoteListViewHolder holder, NoteItem item) {
        if (!needShowPicture(item)) {
            holder.pictureLayout.setVisibility(View.GONE);
        } else {
            holder.pictureLayout.setVisibility(View.VISIBLE);
            // Only the first attachment becomes the thumbnail, and its id is registered with the
            // adapter as displayed.
            final Attachment2 attachment = item.attachments.get(0);
            mAdapter.addDisplayAttachmentId(attachment.attachmentId);

            final File file = new File(attachment.localPath);
            if ((file != null) && (file.exists()) && (file.isFile())) {
                // The image stays INVISIBLE until the loader reports completion; clearing the
                // placeholder text keeps the icon from showing behind it.
                holder.pictureIV.setVisibility(View.INVISIBLE);
                holder.defaultPicture.setText("");

                // Drawings are stretched with FIT_XY so the whole sketch shows; photos are cropped
                // with CENTER_CROP to fill the frame.
                if ((attachment.fileType == FileType.HAND_WRITE) || (attachment.fileType == FileType.PAINT)) {
                    holder.pictureIV.setScaleType(ImageView.ScaleType.FIT_XY);
                } else {
                    holder.pictureIV.setScaleType(ImageView.ScaleType.CENTER_CROP);
                }
                ImageLoader.displayFile(attachment.localPath, holder.pictureIV, new ImageLoadingListener() {
                    @Override
                    public void onLoadingStarted(String imageUri, View view) {

                    }

                    @Override
                    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

                    }

                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                        // Only completion reveals the image; after a failure or cancel it stays
                        // hidden, and the placeholder text is already cleared.
                        holder.pictureIV.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onLoadingCancelled(String imageUri, View view) {

                    }
                });
            } else {
                // states 1 and 2: the file is still being transferred
                if (attachment.upDownState == 1
                        || attachment.upDownState == 2) {
                    holder.pictureIV.setVisibility(View.INVISIBLE);
                    holder.defaultPicture.setText(R.string.ic_svg_photo);
                } else {
                    // Any other state with no local file shows the broken-photo icon.
                    holder.pictureIV.setVisibility(View.INVISIBLE);
                    holder.defaultPicture.setText(R.string.ic_svg_photo_broken);
                }
            }
        }
    }

    private boolean needShowPicture(NoteItem item) {
        if (item.attachments.isEmpty()) {
            return false;
        }

        // The result comes from the first attachment alone: [VOICE, PHOTO] gives false, and
        // [PHOTO, VOICE] gives true.
        FileType categoryId = item.attachments.get(0).fileType;
        return (categoryId == FileType.HAND_WRITE) || (categoryId == FileType.PAINT)
                || (categoryId == FileType.PHOTO);
    }

}
