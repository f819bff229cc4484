/*
 * Starts a drag through the configuration's touch helper when a row's drag handle is pressed, and
 * gives a long-press haptic tap. It returns false so the touch is not consumed.
 */
package org.quadarix.gnotes;

import android.view.HapticFeedbackConstants;
import android.view.MotionEvent;
import android.view.View;

final class ToolbarDragTouchListener implements View.OnTouchListener {
  final ToolbarAdapter adapter;
  final ToolbarViewHolder holder;

  ToolbarDragTouchListener(ToolbarAdapter adapter, ToolbarViewHolder holder) {
    super();
    this.adapter = adapter;
    this.holder = holder;
  }

  @Override
  public final boolean onTouch(View v, MotionEvent event) {
    if (event.getAction() == MotionEvent.ACTION_DOWN) {
      // When no touch helper is set, only the haptic feedback happens.
      if (adapter.configuration.touchHelper != null) {
        adapter.configuration.touchHelper.startDrag(holder);
      }
      v.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);
    }
    return false;
  }
}
