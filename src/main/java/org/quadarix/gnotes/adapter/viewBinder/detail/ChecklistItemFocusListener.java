/*
 * While a checklist row's text field has focus, shows its delete button, hides its drag handle and
 * records the field on the binder as the focused one. When focus leaves, it hides the delete
 * button and restores the handle.
 */
package org.quadarix.gnotes.adapter.viewBinder.detail;

import android.view.View;

import org.quadarix.gnotes.adapter.holder.item.NoteEditHolder;
import org.quadarix.gnotes.framework.model.detail.item.ChecklistItem;

final class ChecklistItemFocusListener implements View.OnFocusChangeListener {

  final DetailChecklistViewBinder binder;
  final ChecklistItem item;
  final NoteEditHolder viewHolder;

  ChecklistItemFocusListener(DetailChecklistViewBinder binder,
      ChecklistItem item, NoteEditHolder viewHolder) {
    this.binder = binder;
    this.item = item;
    this.viewHolder = viewHolder;
  }

  @Override
  public void onFocusChange(View view, boolean hasFocus) {
    final org.quadarix.gnotes.attachment.ChecklistItem dbItem = item.getChecklist();
    if (hasFocus) {
      // New rows never show the delete button, even when focused.
      viewHolder.deleteButton.setVisibility(dbItem.isNew() ? View.GONE : View.VISIBLE);
      viewHolder.dragView.setVisibility(View.GONE);
      // Not cleared when focus is lost, so it keeps pointing at the last field that gained focus.
      binder.focusedEditText = viewHolder.editText;
    } else {
      viewHolder.deleteButton.setVisibility(View.GONE);
      // On losing focus, the handle returns only for rows that are neither checked nor new.
      viewHolder.dragView
          .setVisibility(dbItem.checked || dbItem.isNew() ? View.GONE : View.VISIBLE);
    }
  }
}
