/*
 * Keeps a checklist row's text in sync with the checklist model as the user types, and turns a
 * newline into a split. The text before the first newline stays in the row, and the rest becomes
 * new rows through the binder. beforeTextChanged snapshots the text for onTextChanged, and
 * afterTextChanged does nothing. The holder's bound position is read on each change, so the
 * watcher follows the holder when it is rebound.
 */
package org.quadarix.gnotes.adapter.viewBinder.detail;

import android.annotation.SuppressLint;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;

import org.quadarix.gnotes.adapter.holder.item.NoteEditHolder;
import org.quadarix.gnotes.attachment.ChecklistItem;
import org.quadarix.gnotes.framework.model.detail.item.DetailItem;
import org.quadarix.widget.WatcherEditText;

public final class ChecklistItemTextWatcher implements TextWatcher {

  private NoteEditHolder viewHolder;
  final DetailChecklistViewBinder binder;

  /**
   * Snapshot taken in beforeTextChanged, used to restore the field when onTextChanged rejects
   * added text.
   */
  CharSequence previousText;
  int lineCount;

  public ChecklistItemTextWatcher(DetailChecklistViewBinder binder,
      NoteEditHolder viewHolder) {
    this.binder = binder;
    previousText = "";
    this.viewHolder = viewHolder;
  }

  @Override
  @SuppressLint("NewApi")
  public void onTextChanged(CharSequence s, int start, int before, int count) {
    WatcherEditText editText = viewHolder.editText;
    if (!TextUtils.isEmpty(s) && s.length() > Integer.MAX_VALUE) {
      boolean isEnterKey = count == 1 && start < s.length() && s.charAt(start) == '\n';
      if (!isEnterKey && count > before) {    // Has added invalid text
        editText.setText(previousText);
        editText.setSelection(previousText.length());
        return;
      }
    }

    int position = viewHolder.getBoundPosition();
    ChecklistItem item = viewHolder.getItem();
    String text = s.toString();

    // Any newline in the row's text triggers a split at the first newline.
    if (!TextUtils.isEmpty(text) && text.contains("\n")) {
      DetailItem nextItem = binder.detailView.getItem(position + 1);
      ChecklistItem nextChecklistItem = nextItem == null ? null : (ChecklistItem) nextItem.getData();
      // For the first row, when the next row exists and its title is empty, the row keeps the text
      // before the newline and focus moves to the start of that next row; nothing is inserted. For
      // example, "milk\n" stores "milk".
      if (position == 0 && nextChecklistItem != null
          && TextUtils.isEmpty(nextChecklistItem.title)) {
        String insertItem = text.substring(0, text.indexOf("\n"));
        int nextItemPosition = DetailChecklistViewBinder.toMoveIndex(position);
        binder.moveListener.updateItemText(nextItemPosition, insertItem);

        binder.setFocusState(nextChecklistItem.rowId, 0, 0, true);
        binder.detailView.refresh(false);
      } else {
        // Otherwise, for "milk\neggs" this row gets "milk", and "eggs" goes to insertItems at the
        // next position with this row's checked state.
        int lineIndex = text.indexOf("\n");
        String insertItem = text.substring(0, lineIndex);
        int nextItemPosition = DetailChecklistViewBinder.toMoveIndex(position);
        binder.moveListener.updateItemText(nextItemPosition, insertItem);

        String newItem = text.substring(lineIndex + 1);
        // If the insert fails, everything from the newline onward is deleted from the field
        // itself. That edit re-enters this watcher, which then finds no newline and stores the
        // shortened text.
        if (!binder.insertItems(position + 1, newItem,
            viewHolder.getItem().checked)) {
          ((Editable) s).delete(lineIndex, s.length());
        }
      }
    } else {
      // With no newline, the holder's item title is set directly and the same text goes to the
      // operations at this row's move index.
      item.title = text;
      binder.moveListener.updateItemText(DetailChecklistViewBinder.toMoveIndex(position), text);
    }

    editText.onSelectionCleared();
  }

  @Override
  public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    // The snapshot is taken before every change, so previousText always holds the text from just
    // before the current edit.
    lineCount = viewHolder.editText.getLineCount();
    previousText = s.toString();
  }

  @Override
  public void afterTextChanged(Editable s) {

  }
}
