/*
 * Forwards a tap to the binder's toggleCheckState, passing the row holder and the checklist model
 * item captured when the listener was created; all of the work is done by the binder.
 */
package org.quadarix.gnotes.adapter.viewBinder.detail;

import android.view.View;

import org.quadarix.gnotes.adapter.holder.item.NoteEditHolder;
import org.quadarix.gnotes.framework.model.detail.item.ChecklistItem;

final class ChecklistItemClickListener implements View.OnClickListener {

  final DetailChecklistViewBinder binder;
  final NoteEditHolder viewHolder;
  final ChecklistItem item;

  ChecklistItemClickListener(DetailChecklistViewBinder binder, NoteEditHolder viewHolder,
      ChecklistItem item) {
    this.binder = binder;
    this.viewHolder = viewHolder;
    this.item = item;
  }

  @Override
  public void onClick(View view) {
    binder.toggleCheckState(viewHolder, item);
  }
}
