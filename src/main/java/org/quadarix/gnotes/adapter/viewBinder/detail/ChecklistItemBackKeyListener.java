package org.quadarix.gnotes.adapter.viewBinder.detail;

import org.quadarix.gnotes.adapter.holder.item.NoteEditHolder;
import org.quadarix.gnotes.attachment.ChecklistItem;
import org.quadarix.widget.WatcherEditText;

/**
 * Backspace at the very start of a checklist row merges it away by deleting the row.
 */
final class ChecklistItemBackKeyListener implements WatcherEditText.OnBackKeyListener {

  private NoteEditHolder viewHolder;
  final DetailChecklistViewBinder binder;

  public ChecklistItemBackKeyListener(DetailChecklistViewBinder binder,
      NoteEditHolder viewHolder) {
    this.binder = binder;
    this.viewHolder = viewHolder;
  }

  @Override
  public boolean onBackKeyClick(WatcherEditText editText) {
    // Acts only when the cursor sits at offset 0 with no selection. Otherwise the key deletes text
    // normally.
    if (editText.getSelectionEnd() != 0 || editText.getSelectionStart() != 0) {
      return false;
    }

    int position = viewHolder.getBoundPosition();
    // Adapter position 0 is never deleted this way.
    if (position == 0) {
      return false;
    }

    if (binder.isOnlyChecklistItem(position)) {
      // If only has one item, just clear the original context
      viewHolder.editText.setText("");
      // Clearing a lone item still returns false, so the key press goes on.
      return false;
    } else if (binder.moveListener.canEditItem(DetailChecklistViewBinder.toMoveIndex(position))) {
      //delete this item and move cursor to the previous item's text
      ChecklistItem preItem = binder.getChecklistAt(position - 1);
      if (preItem == null) {
        ChecklistItem nextItem = binder.getChecklistAt(position + 1);
        if (nextItem != null) {
          //place the cursor to the first of next item
          binder.setFocusState(nextItem.rowId, 0, 0, false);
        }
      } else {
        //place the cursor to the end of pre item
        binder.setFocusState(preItem.rowId, preItem.title.length(),
            preItem.title.length(), false);
        binder.scrollByTextHeight(preItem.title,
            viewHolder.itemView.getTop());
      }
      // Removal happens after the focus target and scroll are set, because positions shift
      // afterwards.
      binder.detailView.removeItem(position);
      binder.detailView.refresh(true);
    } else {
      return false;
    }

    // True means the key press was consumed by the row deletion.
    return true;
  }
}
