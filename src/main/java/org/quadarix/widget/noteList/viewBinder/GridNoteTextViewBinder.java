/*
 * Binds a grid cell for a text or checklist note: title, date, icons and selection come from the
 * base helpers, then setContent builds a preview below the title. Plain text notes show their body
 * with the title stripped; checklist notes show a bulleted list of items with checked ones tinted.
 * The preview reads the already-set title text, so setTitle must run before setContent.
 */
package org.quadarix.widget.noteList.viewBinder;

import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;

import org.quadarix.gnotes.R;
import org.quadarix.gnotes.adapter.ItemClickListener;
import org.quadarix.gnotes.adapter.ValueCallback;
import org.quadarix.gnotes.adapter.note.NoteItem;
import org.quadarix.gnotes.adapter.viewBinder.ItemBinder;
import org.quadarix.gnotes.constants.Constants;
import org.quadarix.gnotes.attachment.ChecklistItem;
import org.quadarix.gnotes.config.ItemLayoutProvider;
import org.quadarix.gnotes.util.TextHelper;
import org.quadarix.gnotes.util.ThemeHelper;
import org.quadarix.widget.noteList.NoteListBaseAdapter;

public class GridNoteTextViewBinder extends GridNoteViewBinderBase implements ItemBinder<NoteItem> {
    /**
     * Character cap applied to the raw note content before any trimming.
     */
    public static final int MAX_CONTENT = 5000;
    /**
     * Character cap on the final preview; longer text is cut at this index.
     */
    public static final int MAX_TEXT = 5000;

    public GridNoteTextViewBinder(NoteListBaseAdapter adapter) {
        super(adapter);
    }

    @Override
    public RecyclerView.ViewHolder createViewHolder(LayoutInflater inflater, ViewGroup parent) {
        View rootView = inflater.inflate(ItemLayoutProvider.getTextLayout(), parent, false);
        return new GridNoteTextViewHolder(rootView);
    }

    @Override
    public void bindView(final RecyclerView.ViewHolder holder,
                         final int position,
                         final NoteItem item,
                         final ItemClickListener<NoteItem> itemClickListener,
                         final ValueCallback<NoteItem> itemLongClickListener) {
        final GridNoteTextViewHolder textHolder = (GridNoteTextViewHolder) holder;

        setTitle(textHolder.titleTV, item);
        setTime(textHolder.timeTV, item);
        setReminderIconVisible(textHolder.reminderIV, item.reminderTime);
        setAttachIconVisible(textHolder, item);
        setSelectionView(textHolder, item.sid);

        textHolder.contentTV.setMaxLines(ItemLayoutProvider.getContentMaxLines());
        // Passes the title as displayed, which may be the untitled placeholder, so its length
        // drives the stripping below.
        setContent(textHolder.contentTV, textHolder.titleTV.getText(), item);

        textHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (itemClickListener != null) {
                    itemClickListener.onItemClick(textHolder.itemView, item, position);
                }
            }
        });

        textHolder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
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
     * Empty titles fall back to the untitled string, which setContent then measures.
     */
    private void setTitle(TextView titleTV, NoteItem item) {
        SpannableStringBuilder displayTitle = item.getDisplayTitle();
        if (TextUtils.isEmpty(displayTitle)) {
            titleTV.setText(R.string.untitled_note);
        } else {
            titleTV.setText(displayTitle);
        }
    }

    @Override
    public long getItemId(int position) {
        return mAdapter.getItemId(position);
    }

    private void setContent(TextView textView, CharSequence title, NoteItem item) {
        String content = null;
        // Null or empty content clears the preview, so a reused holder does not keep the previous
        // note's text.
        if (TextUtils.isEmpty(item.content)) {
            textView.setText("");
        } else {
            // Example: a 6000-character body keeps its first 5000 characters, then trim drops edge
            // whitespace.
            if (item.content.length() > MAX_CONTENT) {
                content = item.content.substring(0, MAX_CONTENT).trim();
            } else {
                content = item.content.trim();
            }

            SpannableStringBuilder tm = null;
            if (item.kind == Constants.Kind.TEXT) {
                // Removes the first title.length() characters, which matches a body that starts
                // with its title. Example: body "Shopping\nmilk" with title "Shopping" (8 chars)
                // gives "\nmilk", trimmed to "milk". A body no longer than the title is left as
                // is.
                if (content.length() > title.length()) {
                    content = content.substring(title.length()).trim();
                }

                boolean needTrim = true;
                // Strips any remaining leading line breaks one character at a time, stopping on an
                // empty string.
                while (needTrim) {
                    if (content.length() > 0 && (content.charAt(0) == '\n' || content.charAt(0) == '\r')) {
                        content = content.substring(1);
                    } else {
                        needTrim = false;
                    }
                }

                // A body that was only whitespace, or only the title plus whitespace, falls back
                // to showing the title.
                if (TextUtils.isEmpty(content)) {
                    tm = new SpannableStringBuilder(title);
                } else {
                    tm = TextHelper.toNameSpannable(content);
                }
            } else {
                ArrayList<ChecklistItem> items = item.checklistItems;
                int count = items.size();
                if (count > 0) {
                    // Sorts the note's own list in place, so the new order stays on the item
                    // across binds.
                    Collections.sort(items, ChecklistItem.uncheckedFirstComparator);
                    tm = new SpannableStringBuilder();
                    TextPaint textPaint = textView.getPaint();
                    // At most the checklist line limit plus one items are read. Index 0 is the header
                    // item (the note's first line, shown as the title), so the loop starts at 1.
                    int end = Math.min(count, ItemLayoutProvider.getChecklistMaxLines() + 1);
                    // checks holds, per rendered line, the start and end offsets to tint; slot 0
                    // and unchecked lines hold the shared sentinel, matched by reference later.
                    int[][] checks = new int [end][2];
                    int[] defaultChecks = new int[]{-1, -1};
                    checks[0] = defaultChecks;

                    final SpannableStringBuilder bullet = new SpannableStringBuilder();
                    for (int i = 1; i < end; i++) {
                        boolean checked = items.get(i).checked;

                        int[] colorPos = new int [2];
                        // The start offset is taken before the bullet is appended and the end
                        // offset after the newline, so a tint covers bullet, title and line break.
                        colorPos[0] = tm.toString().length();

                        bullet.clear();
                        if (i != 0) {
                            bullet.append(" • ");
                        }

                        bullet.append(TextHelper.toNameSpannable(items.get(i).title));
                        // Each line is ellipsized at its end to the wide grid width in pixels
                        // using the view's paint, keeping one item per line.
                        tm.append(TextUtils.ellipsize(bullet,
                                textPaint, mAdapter.getContext().getResources().getDimensionPixelSize(R.dimen.gridview_wide_width), TextUtils.TruncateAt.END));

                        tm.append("\n");
                        colorPos[1] = tm.toString().length();
                        checks[i] = checked ? colorPos : defaultChecks;
                    }

                    // Example: with 10 items and a limit of 4 lines, items 1 to 4 are written and
                    // any checked among them get the primary tint color. With a single item the
                    // loop never runs and the preview is empty.
                    int length = tm.length();
                    for (int[] pos : checks) {
                        if (pos != defaultChecks && pos[0] <= length && pos[1] <= length) {
                            tm.setSpan(new ForegroundColorSpan(ThemeHelper.getTextColorPrimaryTint(mAdapter.getContext())), pos[0], pos[1], Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        }
                    }
                } else {
                    // A checklist with no items shows the untitled string.
                    tm = new SpannableStringBuilder(mAdapter.getContext().getString(R.string.untitled_note));
                }
            }
            // Cuts the preview to MAX_TEXT characters, dropping spans past that point.
            if (tm.length() > MAX_TEXT) {
                textView.setText(tm.delete(MAX_TEXT, tm.length()));
            } else {
                textView.setText(tm);
            }
        }
    }
}
