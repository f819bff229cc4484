/*
 * Renders one note row of the list: title, date, reminder and attachment icons, selection state,
 * an optional thumbnail, and a short content preview, plus click and long-click handlers and a
 * divider hidden on the last row. bindView calls the setters in a fixed order, and the order
 * matters. setContent reads the title back from titleTV, so setTitle must run first. The checklist
 * text width depends on pictureLayout visibility, so loadPicture must run before setContent. Pixel
 * widths are cached lazily in instance fields and shared by every row this binder binds.
 */
package org.quadarix.widget.noteList.viewBinder;

import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;

import org.quadarix.gnotes.R;
import org.quadarix.gnotes.adapter.ItemClickListener;
import org.quadarix.gnotes.adapter.ValueCallback;
import org.quadarix.gnotes.adapter.note.NoteItem;
import org.quadarix.gnotes.adapter.viewBinder.ItemBinder;
import org.quadarix.gnotes.config.ItemLayoutProvider;
import org.quadarix.gnotes.constants.Constants;
import org.quadarix.gnotes.constants.Constants.Kind;
import org.quadarix.gnotes.attachment.Attachment2;
import org.quadarix.gnotes.attachment.ChecklistItem;
import org.quadarix.gnotes.image.ImageLoader;
import org.quadarix.gnotes.util.TextHelper;
import org.quadarix.gnotes.util.ThemeHelper;
import org.quadarix.widget.noteList.NoteListAdapter;
import org.quadarix.widget.noteList.NoteListBaseAdapter;
import org.quadarix.widget.noteList.NoteListCollectionView;

public class ListNoteContentViewBinder implements ItemBinder<NoteItem> {

    /**
     * Caps the preview's final length after building, whereas MAX_TEXT caps how much raw note text
     * is processed before that.
     */
    public static final int MAX_CONTENT = 200;
    public static final int MAX_TEXT = 500;
    private static final int INITIALIZTION_MAXLINES = 2;

    /**
     * Pixel widths cached on first use, with -1 meaning not yet computed.
     */
    private int SELECTION_LAYOUT_WIDTH = -1;
    private int SELECTION_LAYOUT_MIN_WIDTH = -1;
    private int NORMAL_CONTENT_WIDTH = -1;

    private NoteListCollectionView mCollectionView;
    private NoteListBaseAdapter mAdapter;

    public ListNoteContentViewBinder(NoteListAdapter adapter, NoteListCollectionView collectionView) {
        this.mCollectionView = collectionView;
        this.mAdapter = adapter;
    }

    @Override
    public RecyclerView.ViewHolder createViewHolder(LayoutInflater inflater, ViewGroup parent) {
        View view = inflater.inflate(ItemLayoutProvider.getItemLayout(), parent, false);
        RecyclerView.ViewHolder holder = new NoteListViewHolder(view);
        return holder;
    }

    @Override
    public void bindView(RecyclerView.ViewHolder _holder, final int position, final NoteItem item, final ItemClickListener<NoteItem> itemClickListener, final ValueCallback<NoteItem> longClickListener) {
        // The cast relies on the holder having come from createViewHolder of this binder.
        final NoteListViewHolder viewHolder = (NoteListViewHolder) _holder;
        setTitle(viewHolder.titleTV, item);
        setTime(viewHolder.timeTV, item);
        setReminderIconVisible(viewHolder.reminderIV, item.reminderTime);
        setAttachIconVisible(viewHolder, item);
        setSelectionView(viewHolder, item.sid);
        // loadPicture must come before setContent, because setContent measures the text width
        // using pictureLayout's visibility.
        loadPicture(viewHolder, item);
        setContent(viewHolder, item);

        // Listeners are set again on every bind because holders are recycled. The position
        // captured here is the one at bind time.
        viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (itemClickListener != null) {
                    itemClickListener.onItemClick(viewHolder.itemView, item, position);
                }
            }
        });

        // The long click is consumed only when a callback exists. Otherwise false leaves the event
        // unhandled.
        viewHolder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (longClickListener != null) {
                    longClickListener.onValue(item);
                    return true;
                }
                return false;
            }
        });
        // INVISIBLE rather than GONE keeps the divider's space, so row heights stay the same.
        viewHolder.dividerBottom.setVisibility(isLastPosition(position) ? View.INVISIBLE : View.VISIBLE);
    }

    @Override
    public long getItemId(int position) {
        return -1000110;
    }

    /**
     * With 5 items, only position 4 counts as last.
     */
    private boolean isLastPosition(int position) {
        return position == mAdapter.getItemCount() - 1;
    }

    /**
     * Every branch sets all three views and the background because a recycled holder may carry the
     * state of another row. Selection is keyed by the note's sid.
     */
    private void setSelectionView(NoteListViewHolder viewHolder, String noteId) {
        if (mAdapter.isInSelectMode()) {
            if (mAdapter.isSelected(noteId)) {
                viewHolder.leftLayout.setVisibility(View.VISIBLE);
                viewHolder.notSelectedIV.setVisibility(View.GONE);
                viewHolder.selectedIV.setVisibility(View.VISIBLE);
                viewHolder.itemView.setBackgroundColor(ThemeHelper.getItemSelectedColor(viewHolder.itemView.getContext()));
            } else {
                viewHolder.leftLayout.setVisibility(View.VISIBLE);
                viewHolder.notSelectedIV.setVisibility(View.VISIBLE);
                viewHolder.selectedIV.setVisibility(View.GONE);
                viewHolder.itemView.setBackgroundResource(ThemeHelper.getItemSelectableBackground(viewHolder.itemView.getContext()));
            }
        } else {
            viewHolder.leftLayout.setVisibility(View.GONE);
            viewHolder.notSelectedIV.setVisibility(View.GONE);
            viewHolder.selectedIV.setVisibility(View.GONE);
            viewHolder.itemView.setBackgroundResource(ThemeHelper.getItemSelectableBackground(viewHolder.itemView.getContext()));
        }
    }

    private void setAttachIconVisible(NoteListViewHolder viewHolder, NoteItem note) {
        boolean hasRecoding = false;
        boolean hasVideo = false;
        boolean hasAttach = false;
        // Only VIDEO, VOICE and OTHER attachments set an icon. The scan stops early once all three
        // kinds are found.
        for (Attachment2 at : note.attachments) {
            switch (at.fileType) {
                case VIDEO:
                    hasVideo = true;
                    break;
                case VOICE:
                    hasRecoding = true;
                    break;
                case OTHER:
                    hasAttach = true;
                    break;
                default:
                    break;
            }

            if (hasVideo && hasRecoding && hasAttach) {
                break;
            }
        }
        viewHolder.radioIV.setVisibility(hasRecoding ? View.VISIBLE : View.GONE);
        viewHolder.videoIV.setVisibility(hasVideo ? View.VISIBLE : View.GONE);
        viewHolder.attachIV.setVisibility(hasAttach ? View.VISIBLE : View.GONE);
    }


    private void setReminderIconVisible(View reminderIV, long reminderTime) {
        // If reminder time has passed, hide reminder icon
        reminderIV.setVisibility(reminderTime < System.currentTimeMillis() ? View.GONE : View.VISIBLE);
    }

    private void setTime(TextView timeTV, NoteItem item) {
        timeTV.setText(item.getDisplayDate());
    }

    /**
     * TextUtils.isEmpty also treats a null title as empty, so null shows the untitled string.
     */
    private void setTitle(TextView titleTV, NoteItem item) {
        SpannableStringBuilder titleForRender = item.getDisplayTitle();
        if (TextUtils.isEmpty(titleForRender)) {
            titleTV.setText(R.string.untitled_note);
        } else {
            titleTV.setText(titleForRender);
        }
    }

    private void setContent(NoteListViewHolder viewHolder, NoteItem item) {
        // This is the text already shown, which may be the untitled placeholder, so setTitle must
        // have run.
        CharSequence title = viewHolder.titleTV.getText();
        if (item.content == null || TextUtils.isEmpty(item.content.trim())) {
            viewHolder.contentTV.setText("");
        } else {
            String content;
            // For example, 800 characters become the first 500 before trimming.
            if (item.content.length() > MAX_TEXT) {
                content = item.content.substring(0, MAX_TEXT).trim();
            } else {
                content = item.content.trim();
            }
            SpannableStringBuilder builder;
            if (item.kind == Kind.TEXT) {
                // Drops as many leading characters as the title has, by length only, without
                // comparing them. For a title "Shopping" (8) and content "Shopping\nmilk",
                // substring(8) gives "\nmilk", which trims to "milk".
                if (content.length() > title.length()) {
                    content = content.substring(title.length()).trim();
                }

                boolean isBreak = true;
                while (isBreak) {
                    if (content.length() > 0 && (content.charAt(0) == '\n' || content.charAt(0) == '\r')) {
                        content = content.substring(1);
                    } else {
                        isBreak = false;
                    }
                }
                if (TextUtils.isEmpty(content)) {
                    builder = new SpannableStringBuilder(title);
                } else {
                    builder = TextHelper.toNameSpannable(content);
                }
            } else {
                // At most three items are taken, including the header item at index 0, so at most
                // two checklist lines appear. With 5 items, count is 3 and items 1 and 2 are
                // shown.
                int max = 3;
                ArrayList<ChecklistItem> items = item.checklistItems;
                int totalItems = items.size();
                if (totalItems > 0) {
                    // Sorts the note's own list in place, so its order changes for later readers
                    // too.
                    Collections.sort(items, ChecklistItem.uncheckedFirstComparator);
                    builder = new SpannableStringBuilder();
                    TextPaint paint = viewHolder.contentTV.getPaint();
                    int count = Math.min(totalItems, max);
                    // Each entry holds the [start, end) range of one line in builder. The shared
                    // defaultIndex array marks lines that get no tint.
                    int[][] indexes = new int[count][2];
                    int[] defaultIndex = {-1, -1};
                    // Slot 0 belongs to the header item (the note's first line, shown as the title),
                    // which the stable sort keeps first, so it is preset and the loop starts at 1.
                    indexes[0] = defaultIndex;
                    SpannableStringBuilder tmp = new SpannableStringBuilder();
                    for (int i = 1; i < count; i++) {
                        boolean checked = items.get(i).checked;
                        // start is the builder length before this line is appended.
                        int start = builder.toString().length();
                        tmp.clear();
                        if (i != 0) {
                            tmp.append(" • ");
                        }
                        tmp.append(TextHelper.toNameSpannable(items.get(i).title));
                        // Each line is cut with an ellipsis to fit the available content width,
                        // using the TextView's own paint for measurement.
                        CharSequence ellipsize = TextUtils.ellipsize(tmp, paint, calculateContentViewWith(viewHolder), TextUtils.TruncateAt.END);
                        builder.append(ellipsize);
                        builder.append("\n");
                        int end = builder.toString().length();
                        // Only checked items record a range, and the range includes the trailing
                        // newline.
                        indexes[i] = checked ? new int[]{start, end} : defaultIndex;
                    }
                    int length = builder.length();
                    for (int[] index : indexes) {
                        // The sentinel is recognised by reference, not by value. Ranges are also
                        // checked against the current length before a span is set.
                        if (index != defaultIndex && index[0] <= length && index[1] <= length) {
                            builder.setSpan(new ForegroundColorSpan(ThemeHelper.getTextColorPrimaryTint(mCollectionView.getContext())), index[0], index[1], Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        }
                    }
                } else {
                    // A checklist note with no items shows the no-content string instead of an
                    // empty preview.
                    builder = new SpannableStringBuilder(mCollectionView.getContext().getString(R.string.no_content));
                }
            }
            // Trims the built preview, spans included, to at most MAX_CONTENT characters.
            if (builder.length() > MAX_CONTENT) {
                builder.delete(MAX_CONTENT, builder.length());
            }
            viewHolder.contentTV.setText(builder);
        }
    }

    /**
     * Width is the collection width minus window_margin and screen_padding. It then subtracts the
     * selection column in select mode, or window_margin otherwise, and the picture width if a
     * thumbnail is visible. For example, 1080−32−32 gives 1016, select mode with 120 gives 896,
     * and a 200-pixel picture gives 696. The base width is computed once and reused.
     */
    private float calculateContentViewWith(NoteListViewHolder viewHolder) {
        if (NORMAL_CONTENT_WIDTH < 0) {
            NORMAL_CONTENT_WIDTH = mCollectionView.getWidth()
                    - mCollectionView.getContext().getResources().getDimensionPixelSize(R.dimen.window_margin)
                    - mCollectionView.getContext().getResources().getDimensionPixelSize(R.dimen.screen_padding);
        }
        float width = NORMAL_CONTENT_WIDTH;
        if (mAdapter.isInSelectMode()) {
            if (SELECTION_LAYOUT_WIDTH < 0) {
                SELECTION_LAYOUT_WIDTH = mCollectionView.getContext().getResources().getDimensionPixelSize(R.dimen.list_note_selection_layout_width);
            }
            width -= SELECTION_LAYOUT_WIDTH;
        } else {
            if (SELECTION_LAYOUT_MIN_WIDTH < 0) {
                SELECTION_LAYOUT_MIN_WIDTH = mCollectionView.getContext().getResources().getDimensionPixelSize(R.dimen.window_margin);
            }
            width -= SELECTION_LAYOUT_MIN_WIDTH;
        }
        if (viewHolder.pictureLayout.getVisibility() == View.VISIBLE) {
            width -= ItemLayoutProvider.getPictureWidth();
        }
        return width;
    }

    /**
     * Only the first attachment is used. Its id is registered with the adapter before any loading.
     * A local file loads asynchronously, while upDownState 1 or 2 shows the photo glyph and any
     * other state shows the broken-photo glyph.
     */
    private void loadPicture(final NoteListViewHolder holder, final NoteItem item) {
        if (!needShowPicture(item)) {
            holder.pictureLayout.setVisibility(View.GONE);
            return;
        }
        holder.pictureLayout.setVisibility(View.VISIBLE);

        Attachment2 attachment2 = item.attachments.get(0);
        mAdapter.addDisplayAttachmentId(attachment2.attachmentId);

        File file = new File(attachment2.localPath);
        if (file.exists() && file.isFile()){
            // The image stays invisible until onLoadingComplete shows it. On failure or
            // cancellation it stays hidden and the glyph text remains cleared.
            holder.pictureIV.setVisibility(View.INVISIBLE);
            holder.defaultPicture.setText("");

            // Handwriting and paint images are stretched to fill the frame, while photos are
            // cropped to it.
            if (attachment2.fileType == Constants.FileType.HAND_WRITE
                    || attachment2.fileType == Constants.FileType.PAINT) {
                holder.pictureIV.setScaleType(ImageView.ScaleType.FIT_XY);
            } else {
                holder.pictureIV.setScaleType(ImageView.ScaleType.CENTER_CROP);
            }
            ImageLoader.displayFile(attachment2.localPath, holder.pictureIV, new ImageLoadingListener() {
                @Override
                public void onLoadingStarted(String s, View view) {
                }

                @Override
                public void onLoadingFailed(final String imageUri, View view, FailReason failReason) {
                }

                @Override
                public void onLoadingComplete(final String imageUri, View view, final Bitmap loadedImage) {
                    holder.pictureIV.setVisibility(View.VISIBLE);
                }

                @Override
                public void onLoadingCancelled(String s, View view) {
                }
            });
        } else if (attachment2.upDownState == 1
                || attachment2.upDownState == 2){
            holder.pictureIV.setVisibility(View.INVISIBLE);
            holder.defaultPicture.setText(R.string.ic_svg_photo);
        } else {
            holder.pictureIV.setVisibility(View.INVISIBLE);
            holder.defaultPicture.setText(R.string.ic_svg_photo_broken);
        }
    }


    /**
     * An empty attachment list means no picture. Otherwise only HAND_WRITE, PAINT or PHOTO as the
     * first attachment qualifies.
     */
    private boolean needShowPicture(NoteItem item) {
        boolean flag;
        if (item.attachments.isEmpty()) {
            flag = false;
        } else {
            Constants.FileType fileType = item.attachments.get(0).fileType;
            flag = fileType == Constants.FileType.HAND_WRITE || fileType == Constants.FileType.PAINT || fileType == Constants.FileType.PHOTO;
        }
        return flag;
    }
}
