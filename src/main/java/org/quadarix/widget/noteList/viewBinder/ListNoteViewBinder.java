/*
 * Binds note data to rows of a RecyclerView note list: createViewHolder inflates the row layout,
 * and bindView fills the title, time, reminder and attachment icons, selection state, a thumbnail
 * and a content preview, then attaches click handlers. The binder reads select mode, selection and
 * item count from the adapter, and records on it the ids of the attachments it displays. Preview
 * lines are ellipsized to a pixel width computed from the collection view and resource dimensions;
 * those widths are cached in instance fields after they are first computed.
 */
package org.quadarix.widget.noteList.viewBinder;

import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;

import org.quadarix.gnotes.R;
import org.quadarix.gnotes.adapter.ItemClickListener;
import org.quadarix.gnotes.adapter.ItemLongClickListener;
import org.quadarix.gnotes.adapter.note.NoteItemModel;
import org.quadarix.gnotes.adapter.viewBinder.ItemBinder;
import org.quadarix.gnotes.af.ThemeUtils;
import org.quadarix.gnotes.af.TextFormatter;
import org.quadarix.gnotes.af.b.NoteImageLoader;
import org.quadarix.gnotes.constants.Constants;
import org.quadarix.gnotes.constants.Constants.FileType;
import org.quadarix.gnotes.constants.Constants.Kind;
import org.quadarix.gnotes.i.NoteAttachment;
import org.quadarix.gnotes.i.NoteTextItem;
import org.quadarix.gnotes.q.ListLayoutUtils;
import org.quadarix.widget.noteList.NoteListAdapter;
import org.quadarix.widget.noteList.NoteListBaseAdapter;
import org.quadarix.widget.noteList.NoteListCollectionView;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

public class ListNoteViewBinder implements ItemBinder<NoteItemModel> {
    /**
     * Upper bound, in characters, on the preview set on the content view; longer results are cut
     * to this length after all formatting and spans are applied.
     */
    public static final int MAX_CONTENT = 200;
    /**
     * Raw note content longer than this many characters is cut before trimming and formatting, so
     * only its first 500 characters are processed.
     */
    public static final int MAX_TEXT = 500;
    private static final int INITIALIZTION_MAXLINES = 2;
    private NoteListCollectionView mCollectionView;
    private NoteListBaseAdapter mAdapter;
    /**
     * These three pixel widths are filled lazily by calculateContentViewWith, with -1 meaning not
     * yet computed, so the value from the first call is reused for later rows.
     */
    private int SELECTION_LAYOUT_WIDTH = -1;
    private int SELECTION_LAYOUT_MIN_WIDTH = -1;
    private int NORMAL_CONTENT_WIDTH = -1;

    public ListNoteViewBinder(NoteListAdapter adapter, NoteListCollectionView view) {
        mCollectionView = view;
        mAdapter = adapter;
    }

    @Override
    public RecyclerView.ViewHolder createViewHolder(LayoutInflater inflater, ViewGroup parent) {
        // attachToRoot is false because the RecyclerView attaches the row itself.
        View view = inflater.inflate(
                ListLayoutUtils.getListNoteLayout(),
                parent, false);

        return new NoteListViewHolder(view);
    }

    @Override
    public void bindView(RecyclerView.ViewHolder holder, final int position, final NoteItemModel model,
                         final ItemClickListener<NoteItemModel> clickListener,
                         final ItemLongClickListener<NoteItemModel> longClickListener) {
        final NoteListViewHolder h = (NoteListViewHolder) holder;
        setTitle(h.titleTV, model);
        setTime(h.timeTV, model);
        setReminderIconVisible(h.reminderIV, model.reminderTime);
        setAttachIconVisible(h, model);
        setSelectionView(h, model.id);
        // loadPicture runs before setContent because the preview's ellipsize width depends on
        // whether the picture area is visible, and setTitle runs first because setContent reads
        // the title back from its view.
        loadPicture(h, model);
        setContent(h, model);

        // The listeners capture this bind's position and model, and each rebind replaces them, so
        // a recycled row reports its current item.
        h.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (clickListener != null) {
                    clickListener.onItemClick(h.itemView, model, position);
                }
            }
        });

        h.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Returning true consumes the long press; with no listener, false lets the event
                // pass on.
                if (longClickListener != null) {
                    longClickListener.onItemLongClick(model);
                    return true;
                }

                return false;
            }
        });

        // INVISIBLE rather than GONE keeps the last row's height equal to the others while hiding
        // its divider.
        h.dividerBottom.setVisibility(isLastPosition(position)?View.INVISIBLE:View.VISIBLE);
    }

    private boolean isLastPosition(int position) {
        // Compared with the adapter's count at bind time; e.g. with 10 items only position 9 hides
        // its divider.
        if(position == mAdapter.getItemCount() - 1) {
            return true;
        }

        return false;
    }

    private void setSelectionView(NoteListViewHolder h, String modelId) {
        // Every branch sets all three selection views and the background, because the holder may
        // be recycled from a row in another state; outside select mode the whole left column is
        // gone.
        if (mAdapter.isInSelectMode()) {
            if (mAdapter.isSelected(modelId)) {
                h.leftLayout.setVisibility(View.VISIBLE);
                h.notSelectedIV.setVisibility(View.GONE);
                h.selectedIV.setVisibility(View.VISIBLE);

                h.itemView.setBackgroundColor(ThemeUtils.
                        getSelectedBackgroundColor(h.itemView.getContext()));
            } else {
                h.leftLayout.setVisibility(View.VISIBLE);
                h.notSelectedIV.setVisibility(View.VISIBLE);
                h.selectedIV.setVisibility(View.GONE);

                h.itemView.setBackgroundResource(ThemeUtils.
                        getBackgroundResource(h.itemView.getContext()));
            }
        } else {
            h.leftLayout.setVisibility(View.GONE);
            h.notSelectedIV.setVisibility(View.GONE);
            h.selectedIV.setVisibility(View.GONE);
            h.itemView.setBackgroundResource(ThemeUtils.
                    getBackgroundResource(h.itemView.getContext()));
        }

    }

    @Override
    public long getItemId(int position) {
        return -1000110;
    }


    private void setAttachIconVisible(NoteListViewHolder h, NoteItemModel model) {
        boolean hasVoice = false;
        boolean hasVideo = false;
        boolean hasOtherFile = false;

        // Only VIDEO, VOICE and OTHER set a flag, and other types fall through the switch; the
        // loop stops early once all three are found, and an empty list leaves all three icons
        // gone.
        for (NoteAttachment a : model.attachments) {
            switch (a.type) {
                case VIDEO:
                    hasVideo = true;
                    break;
                case VOICE:
                    hasVoice = true;
                    break;
                case OTHER:
                    hasOtherFile = true;
                    break;
            }

            if (hasVideo && hasVoice && hasOtherFile) {
                break;
            }
        }

        h.radioIV.setVisibility(hasVoice ? View.VISIBLE : View.GONE);
        h.videoIV.setVisibility(hasVideo ? View.VISIBLE : View.GONE);
        h.attachIV.setVisibility(hasOtherFile ? View.VISIBLE : View.GONE);
    }

    private void setReminderIconVisible(View reminderIcon, long reminderTime) {
        // Visible only for a reminder at or after the current time; a past time, including 0,
        // hides the icon.
        if (reminderTime < System.currentTimeMillis()) {
            reminderIcon.setVisibility(View.GONE);
        } else {
            reminderIcon.setVisibility(View.VISIBLE);
        }
    }

    private void setTime(TextView timeTV, NoteItemModel model) {
        timeTV.setText(model.getTime());
    }

    private void setTitle(TextView titleTV, NoteItemModel model) {
        SpannableStringBuilder title = model.getTitle();
        // TextUtils.isEmpty treats null and zero length alike, so both fall back to the untitled
        // string.
        if (TextUtils.isEmpty(title)) {
            titleTV.setText(R.string.untitled_note);
        } else {
            titleTV.setText(title);
        }
    }

    private void setContent(NoteListViewHolder h, NoteItemModel model) {
        // Read back from the view, so for an untitled note this is the untitled placeholder text,
        // not an empty string.
        CharSequence title = h.titleTV.getText();
        if (TextUtils.isEmpty(model.content)) {
            h.contentTV.setText("");
        } else {
            String text;
            // Cut to MAX_TEXT before trimming, so at most 500 characters are ever trimmed or
            // formatted.
            if (model.content.length() > MAX_TEXT) {
                text = model.content.substring(0, MAX_TEXT).trim();
            } else {
                text = model.content.trim();
            }

            SpannableStringBuilder sb = null;
            // Plain text notes drop the first title.length() characters, but only when the text is
            // longer than the title; e.g. content "Shopping\nmilk" with title "Shopping" leaves
            // "\nmilk", which trim turns into "milk".
            if (model.kind == Kind.TEXT) {
                if (text.length() > title.length()) {
                    text = text.substring(title.length()).trim();
                }

                boolean skipLeadingNewLineChar = true;
                // Strips leading CR or LF characters one at a time; an empty string ends the loop.
                while (skipLeadingNewLineChar) {
                    if (text.length() > 0 && (text.charAt(0) == '\n' || text.charAt(0) == '\r')) {
                        text = text.substring(1);
                    } else {
                        skipLeadingNewLineChar = false;
                    }
                }

                // When nothing is left after removing the title, the preview repeats the title
                // instead of being blank.
                if(TextUtils.isEmpty(text)) {
                    sb = new SpannableStringBuilder(title);
                } else {
                    sb = TextFormatter.toSpannable(text);
                }
            } else {
                // Other kinds build the preview from textItems, which Collections.sort reorders in
                // place, so binding changes the order of the model's list.
                final int MAX_LINES = 3;
                ArrayList<NoteTextItem> ts = model.textItems;
                int size = ts.size();

                if (size > 0) {
                    Collections.sort(ts, NoteTextItem.COMPARATOR);
                    sb = new SpannableStringBuilder();
                    TextPaint textPaint = h.contentTV.getPaint();

                    // One slot per shown line, capped at MAX_LINES, and slot 0 is never filled by
                    // the loop. The loop runs from 1 and stops at 3, so at most items 1 and 2 are
                    // appended: with 5 items there are 3 slots and items 3 and 4 are not shown,
                    // while with 2 items only item 1 is shown.
                    int[][] points = new int[(size > MAX_LINES ? MAX_LINES : size)][2];
                    final int INVALID = -1;
                    // shared marker for entries that get no highlight span
                    final int[] invalidPoint = new int[]{INVALID, INVALID};

                    //第一项为只分割不显示的数据，内容为note的title
                    points[0] = invalidPoint;

                    SpannableStringBuilder tmp = new SpannableStringBuilder();
                    for (int i = 1; i < size; i++) {
                        if (i == 3) {
                            break;
                        }
                        boolean highlight = ts.get(i).highlighted;
                        // Offsets are taken before the bullet and after the newline, so a
                        // highlight span covers the bullet, the item text and its trailing
                        // newline.
                        int startIndex = sb.toString().length();


                        tmp.clear();
                        if (i != INVALID) {
                            tmp.append(" • ");
                        }
                        tmp.append(TextFormatter.toSpannable(ts.get(i).text));
                        // Each item, with its bullet, is ellipsized at the end to the width from
                        // calculateContentViewWith, so it fits within one line of that width.
                        sb.append(TextUtils.ellipsize(tmp, textPaint,
                                calculateContentViewWith(h),
                                TextUtils.TruncateAt.END));

                        sb.append("\n");
                        int endIndex = sb.toString().length();


                        points[i] = highlight ? new int[]{startIndex, endIndex} : invalidPoint;
                    }

                    int sbLength = sb.length();

                    for (int[] p : points) {
                        // The identity check against the shared invalidPoint marker skips
                        // non-highlighted items, and the bounds check keeps each span within the
                        // builder's length.
                        if (p != invalidPoint && p[0] <= sbLength && p[1] <= sbLength) {
                            sb.setSpan(
                                    new ForegroundColorSpan(ThemeUtils.getHighlightColor(mCollectionView.getContext())),
                                    p[0],
                                    p[1], Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        }
                    }
                } else {
                    // With no text items, the preview shows the untitled string.
                    String untitled = mCollectionView.getContext().getString(R.string.untitled_note);
                    sb = new SpannableStringBuilder(untitled);
                }
            }

            // Applies to both branches, and delete trims the builder in place; e.g. a
            // 260-character result keeps characters 0 to 199.
            if(sb.length() > MAX_CONTENT) {
                sb = sb.delete(MAX_CONTENT, sb.length());
            }
            h.contentTV.setText(sb);
        }
    }

    /**
     * Returns the pixel width of one preview line: the collection view width minus window_margin
     * and screen_padding, then minus the selection column width in select mode or window_margin
     * otherwise, then minus the picture width when the picture is shown. For example, 1080 - 32 -
     * 16 = 1032, outside select mode 1032 - 32 = 1000, and with a picture 1000 minus
     * getPictureWidth().
     */
    private float calculateContentViewWith(NoteListViewHolder h) {
        if (NORMAL_CONTENT_WIDTH < 0) {
            NORMAL_CONTENT_WIDTH = mCollectionView.getWidth() -
                    mCollectionView.getContext().getResources().getDimensionPixelSize(R.dimen.window_margin) -
                    mCollectionView.getContext().getResources().getDimensionPixelSize(R.dimen.screen_padding);
        }
        int width = NORMAL_CONTENT_WIDTH;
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

        // Relies on loadPicture having already set this row's picture visibility.
        if (h.pictureLayout.getVisibility() == View.VISIBLE) {
            return width - ListLayoutUtils.getPictureWidth();
        } else {
            return width;
        }
    }

    /**
     * 加载图片
     */
    private void loadPicture(final NoteListViewHolder h, final NoteItemModel model) {
        if (!needShowPicture(model)) {
            h.pictureLayout.setVisibility(View.GONE);
        } else {
            h.pictureLayout.setVisibility(View.VISIBLE);
            // Only the first attachment is shown, and needShowPicture has ensured it exists and is
            // a photo, handwriting or painting.
            final NoteAttachment attach = model.attachments.get(0);

            mAdapter.addDisplayAttachmentId(attach.id);

            File file = new File(attach.path);
            if (file.exists() && file.isFile()) {
                // The image stays invisible and the placeholder text is cleared until
                // onLoadingComplete shows it, so a failed or cancelled load leaves the area blank.
                h.pictureIV.setVisibility(View.INVISIBLE);
                h.defaultPicture.setText("");
                // Handwriting and paintings are stretched to fill the view; other images are
                // center-cropped.
                if (attach.type == Constants.FileType.HAND_WRITE || attach.type == Constants.FileType.PAINT) {
                    h.pictureIV.setScaleType(ImageView.ScaleType.FIT_XY);
                } else {
                    h.pictureIV.setScaleType(ImageView.ScaleType.CENTER_CROP);
                }
                NoteImageLoader.display(attach.path, h.pictureIV, new ImageLoadingListener() {
                    @Override
                    public void onLoadingStarted(String imageUri, View view) {

                    }

                    @Override
                    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

                    }

                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                        h.pictureIV.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onLoadingCancelled(String imageUri, View view) {

                    }
                });
            } else {
                // When the file is absent, status 1 or 2 shows the regular photo glyph and any
                // other status shows the broken photo glyph.
                if (attach.status == 1 ||
                        attach.status == 2) {
                    h.pictureIV.setVisibility(View.INVISIBLE);
                    h.defaultPicture.setText(R.string.ic_svg_photo);
                } else {
                    h.pictureIV.setVisibility(View.INVISIBLE);
                    h.defaultPicture.setText(R.string.ic_svg_photo_broken);
                }
            }
        }
    }

    /**
     * True only when the first attachment is a photo, handwriting or painting; later attachments
     * are never checked.
     */
    private boolean needShowPicture(NoteItemModel model) {
        if (model.attachments.isEmpty()) {
            return false;
        } else {
            FileType type = model.attachments.get(0).type;
            if (type == FileType.HAND_WRITE
                    || type == FileType.PAINT
                    || type == FileType.PHOTO) {
                return true;
            }

            return false;
        }
    }

}
