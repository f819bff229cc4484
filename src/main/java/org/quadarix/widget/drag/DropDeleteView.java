/*
 * Shows a delete area for drag and drop that changes its background while something is dragged
 * over it and forwards drops to a DropCallback. setDragController registers the view as a drop
 * target and switches its resting background to drag_delete_bg_normal. Before that call, the
 * resting background is the black color resource. Finger-touch enter and exit move the dragged
 * view's finger point through the shared DragPosition.fingerOffset.
 */
package org.quadarix.widget.drag;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import org.quadarix.gnotes.R;
import org.quadarix.gnotes.debug.DebugLog;
import org.quadarix.gnotes.util.DisplayUtils;

public class DropDeleteView extends ImageView implements DropTarget {

  private int normalBackground = R.color.black; 

  private DragController dragController;
  private org.quadarix.widget.drag.DropCallback dropCallback;
  private Context context;

  public DropDeleteView(Context context, AttributeSet attr) {
    super(context, attr);
    this.context = context;
  }

  public final void setDragController(DragController dragger) {
    dragController = dragger;
    normalBackground = R.drawable.drag_delete_bg_normal;
    if (dragController != null) {
      dragController.addDropTarget(this);
    }
  }

  public final void setDropCallback(org.quadarix.widget.drag.DropCallback dropCallback) {
    this.dropCallback = dropCallback;
  }

  /**
   * Requires setDropCallback to have been called first, since the callback is invoked without a
   * null check.
   */
  @Override
  public final void onDrop(org.quadarix.widget.drag.DragEvent dragEvent) {
    DebugLog.debug("DropDeleteView", "onDrop");
    dropCallback.onDrop(dragEvent);
    setBackgroundResource(normalBackground);
  }

  @Override
  public final void onDragEnter(org.quadarix.widget.drag.DragEvent dragEvent, DragSource src) {
    DebugLog.debug("DropDeleteView", "onDragEnter");
    // When the source is null or not a DropDeleteView, the dragged view receives finger event
    // 10033; exit does the same with 10034.
    if (src == null || !(src instanceof DropDeleteView)) {
      dragEvent.dragView.sendFingerEvent(10033);
    }
    
    setBackgroundResource(R.drawable.drag_delete_bg_over);
    org.quadarix.widget.drag.DropCallback callback = this.dropCallback;
  }

  @Override
  public final void onDragExit(org.quadarix.widget.drag.DragEvent dragEvent, DragSource src) {
    DebugLog.debug("DropDeleteView", "onDragExit");
    if (src == null || !(src instanceof DropDeleteView)) {
      dragEvent.dragView.sendFingerEvent(10034);
    }
    setBackgroundResource(normalBackground);
    org.quadarix.widget.drag.DropCallback callback = this.dropCallback;
  }

  @Override
  public final void onDragEnd(org.quadarix.widget.drag.DragEvent e) {
  }

  @Override
  public final void onDragFingerTouchEnter(org.quadarix.widget.drag.DragEvent e) {
    DebugLog.debug("DropDeleteView", "onDragFingerTouchEnter");
    // Resetting the shared offset and moving the finger to half the view height centres the finger
    // on the dragged view.
    org.quadarix.widget.drag.DragPosition.fingerOffset = 0;
    int height = e.dragView.getHeight();
    e.dragView.moveFingerTo(height / 2);
  }

  @Override
  public final void onDragFingerTouchExit(org.quadarix.widget.drag.DragEvent e) {
    DebugLog.debug("DropDeleteView", "onDragFingerTouchExit");
    int height = e.dragView.getHeight();
    // In mode 2 the finger ends 10dp below the view, otherwise 20dp below. For a 100-pixel view,
    // the offset is the dp value plus 50, and the finger moves to that plus 50, which is the full
    // height plus the dp value.
    if(2 == e.mode){
      org.quadarix.widget.drag.DragPosition.fingerOffset = DisplayUtils.dpToPx(context, 10.0F) + height / 2;
    }else{
      org.quadarix.widget.drag.DragPosition.fingerOffset = DisplayUtils.dpToPx(context, 20.0F) + height / 2;
    }
    
    e.dragView.moveFingerTo(org.quadarix.widget.drag.DragPosition.fingerOffset + height / 2);
  }

}
