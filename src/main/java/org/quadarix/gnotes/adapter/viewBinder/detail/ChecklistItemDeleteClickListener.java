package org.quadarix.gnotes.adapter.viewBinder.detail;

import android.view.View;

import org.quadarix.gnotes.adapter.holder.item.NoteEditHolder;
import org.quadarix.gnotes.attachment.ChecklistItem;

final class ChecklistItemDeleteClickListener implements View.OnClickListener {

  final DetailChecklistViewBinder binder;
  final NoteEditHolder viewHolder;

  ChecklistItemDeleteClickListener(DetailChecklistViewBinder binder, NoteEditHolder viewHolder) {
    this.binder = binder;
    this.viewHolder = viewHolder;
  }

  /**
   * Deletes the row under the tapped button. A lone item is only emptied, never removed.
   */
  @Override
  public void onClick(View view) {
    int position = viewHolder.getBoundPosition();
    if (binder.isOnlyChecklistItem(position)) {
      // If only has one item, just clear the original context
      viewHolder.editText.setText("");
    } else if (binder.moveListener.canEditItem(DetailChecklistViewBinder.toMoveIndex(position))) {
      //delete this item and move cursor to the previous item's text
      ChecklistItem preItem = binder.getChecklistAt(position - 1);
      // With no previous checklist item, focus moves to the start of the next one. If there is
      // none, no focus is set.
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
      // Focus target and scroll are set before removal, since the position shifts once the row is
      // gone.
      binder.detailView.removeItem(position);
      binder.detailView.refresh(true);
    }
  }
}
