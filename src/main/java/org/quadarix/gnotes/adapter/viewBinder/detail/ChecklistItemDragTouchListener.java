/*
 * Starts a drag of a checklist row as soon as its handle is touched. This is needed because the
 * touch callback turns off long-press dragging.
 */
package org.quadarix.gnotes.adapter.viewBinder.detail;

import android.view.HapticFeedbackConstants;
import android.view.MotionEvent;
import android.view.View;

import org.quadarix.gnotes.adapter.holder.item.NoteEditHolder;

final class ChecklistItemDragTouchListener implements View.OnTouchListener {

  final DetailChecklistViewBinder binder;
  final NoteEditHolder viewHolder;

  ChecklistItemDragTouchListener(DetailChecklistViewBinder binder, NoteEditHolder viewHolder) {
    this.binder = binder;
    this.viewHolder = viewHolder;
  }

  @Override
  public boolean onTouch(View view, MotionEvent motionEvent) {
    if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
      binder.detailView.requestEditorFocus();
      // touchHelper may be null; focus is still requested and haptic feedback still plays in that
      // case.
      if (binder.touchHelper != null) {
        binder.touchHelper.startDrag(viewHolder);
      }
      view.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);
    }
    // Returning false leaves the event to the view's own handling.
    return false;
  }
}
