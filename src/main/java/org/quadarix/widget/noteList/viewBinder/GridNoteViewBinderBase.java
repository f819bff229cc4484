/*
 * Holds the adapter shared by the grid binders and the bind helpers they all call for date,
 * reminder icon, attachment icons and selection styling. Subclasses pass the adapter in and may
 * override setSelectionView for their own backgrounds.
 */
package org.quadarix.widget.noteList.viewBinder;

import android.view.View;
import android.widget.TextView;

import org.quadarix.gnotes.adapter.note.NoteItem;
import org.quadarix.gnotes.attachment.Attachment2;
import org.quadarix.gnotes.util.ThemeHelper;
import org.quadarix.widget.noteList.NoteListBaseAdapter;

public abstract class GridNoteViewBinderBase {

    protected NoteListBaseAdapter mAdapter;

    public GridNoteViewBinderBase(NoteListBaseAdapter adapter) {
        mAdapter = adapter;
    }

    protected void setTime(TextView textView, NoteItem item) {
        textView.setText(item.getDisplayDate());
    }

    /**
     * Hidden when the reminder time is earlier than now, so 0 or any past time hides it; a time at
     * or after now shows it.
     */
    protected void setReminderIconVisible(View view, long reminderTime) {
        if (reminderTime < System.currentTimeMillis()) {
            view.setVisibility(View.GONE);
        } else {
            view.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Scans attachments for voice, video and other types; any other file type is ignored. Each
     * flag shows or hides its icon, so an empty list hides all three.
     */
    protected void setAttachIconVisible(GridNoteViewHolder holder, NoteItem item) {
        boolean hasVoice = false;
        boolean hasVideo = false;
        boolean hasOther = false;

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
            }

            // Stops early once all three kinds are found, since later attachments cannot change
            // the result.
            if (hasVideo && hasVoice && hasOther) {
                break;
            }
        }

        holder.radioIV.setVisibility(hasVoice ? View.VISIBLE : View.GONE);
        holder.videoIV.setVisibility(hasVideo ? View.VISIBLE : View.GONE);
        holder.fileIV.setVisibility(hasOther ? View.VISIBLE : View.GONE);
    }

    /**
     * In select mode, selected cells show the check icon and the selection overlay with the flat
     * selected color; unselected ones show the empty check. Outside select mode the overlay hides
     * and the normal selectable background returns.
     */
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
                holder.bgView.setBackgroundResource(ThemeHelper.getItemSelectableBackground(holder.itemView.getContext()));
            }
        } else {
            holder.selectLayout.setVisibility(View.GONE);
            holder.bgView.setBackgroundResource(ThemeHelper.getItemSelectableBackground(holder.itemView.getContext()));
        }
    }

}
