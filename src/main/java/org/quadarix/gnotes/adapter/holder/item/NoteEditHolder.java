/*
 * Holds one checklist row in the note editor: check icon, text field, drag handle, delete button
 * and divider, plus the checklist entry it shows. bind records the adapter position and entry and
 * tags the left layout and text field with the entry's row id. unbind clears all of these and
 * hides the drag handle. The text watcher and back-key listener are stored by setters and attached
 * or detached only through addListeners and removeListeners. selectText overrides the base version
 * to post a DetailSelectRunnable on the text field itself.
 */
package org.quadarix.gnotes.adapter.holder.item;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import org.quadarix.gnotes.R;
import org.quadarix.gnotes.adapter.viewBinder.detail.ChecklistItemTextWatcher;
import org.quadarix.gnotes.framework.model.detail.item.ChecklistItem;
import org.quadarix.widget.IconTextView;
import org.quadarix.widget.WatcherEditText;

public final class NoteEditHolder extends BaseEditHolder {
    public View leftLayout;
    public IconTextView checkIcon;
    public IconTextView deleteButton;
    public WatcherEditText editText;
    public IconTextView dragView;
    public ImageView divider;

    private WatcherEditText.OnBackKeyListener backKeyListener;

    private ChecklistItemTextWatcher textWatcher;
    private ChecklistItem item;
    /**
     * -1 means no position; set by bind and reset to -1 by unbind.
     */
    private int position = -1;
    /**
     * Starts true before any bind call, so isBound reports true for a fresh holder.
     */
    private boolean bound = true;

    public NoteEditHolder(View itemView) {
        super(itemView);
        leftLayout = itemView.findViewById(R.id.left_layout);
        checkIcon = (IconTextView) itemView.findViewById(R.id.check_icon);
        editText = (WatcherEditText) itemView.findViewById(R.id.edit_text);
        dragView = (IconTextView) itemView.findViewById(R.id.drag_view);
        deleteButton = (IconTextView) itemView.findViewById(R.id.delete_btn);
        divider = (ImageView) itemView.findViewById(R.id.divider);
    }

    @Override
    protected final EditText getEditText() {
        return editText;
    }

    public final void startFocusCheck() {
        DetailFocusHandler handler = new DetailFocusHandler(this);
        handler.sendEmptyMessageDelayed(0, 256);
    }

    public final void bind(int position, ChecklistItem item) {
        bound = true;
        this.position = position;
        this.item = item;
        org.quadarix.gnotes.attachment.ChecklistItem checklistItem = item.getChecklist();
        // Both views carry the entry's row id, so code given only the view can read it back with
        // getTag; unbind sets both tags to null.
        leftLayout.setTag(checklistItem.rowId);
        editText.setTag(checklistItem.rowId);
    }

    @Override
    public final void selectText(final int startOffset, final int endOffset, boolean editing) {
        // Offsets are passed end first to match DetailSelectRunnable's constructor; posting
        // through the text field runs the work on the UI thread after pending view work.
        DetailSelectRunnable r = new DetailSelectRunnable(this, editing, endOffset, startOffset);
        editText.post(r);
    }

    public final int getBoundPosition() {
        return position;
    }

    public final boolean isBound() {
        return bound;
    }

    public final void unbind() {
        bound = false;
        item = null;
        position = -1;
        editText.setTag(null);
        leftLayout.setTag(null);
        dragView.setVisibility(View.INVISIBLE);
    }

    public final void addListeners() {
        editText.addTextChangedListener(textWatcher);
        editText.setOnBackKeyListener(backKeyListener);
    }

    /**
     * Only detaches from the text field; the stored watcher and back-key listener are kept, so
     * addListeners can reattach the same objects.
     */
    public final void removeListeners() {
        editText.removeTextChangedListener(textWatcher);
        editText.setOnBackKeyListener(null);
    }

    public final void setTextWatcher(ChecklistItemTextWatcher textWatcher) {
        this.textWatcher = textWatcher;
    }

    /**
     * Dereferences the stored item, so calling this before bind or after unbind throws
     * NullPointerException.
     */
    public final org.quadarix.gnotes.attachment.ChecklistItem getItem() {
        return item.getChecklist();
    }

    public final void setBackKeyListener(WatcherEditText.OnBackKeyListener backKeyListener) {
        this.backKeyListener = backKeyListener;
    }
}
