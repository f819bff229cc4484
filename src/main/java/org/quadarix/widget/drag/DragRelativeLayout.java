/*
 * Hosts a drag: key, touch and unhandled-move events are handed to the DragController given
 * through setDragController. That setter must be called before any such event arrives, because
 * these handlers use the controller without a null check. While a drag is in progress, key events
 * are consumed here.
 */
package org.quadarix.widget.drag;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

public class DragRelativeLayout extends RelativeLayout implements DropTarget {

    DragController dragController;

    public DragRelativeLayout(Context context, AttributeSet attrs,
            int defStyle) {
        super(context, attrs, defStyle);
    }

    public DragRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DragRelativeLayout(Context context) {
        super(context);
    }

    public final void setDragController(DragController dragController) {
        this.dragController = dragController;
    }

    @Override
    public final void onDragFinished(View view, DragObject dragObject, boolean success) {
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // The super call is skipped during a drag, so neither this layout nor its children see key
        // events until the drag ends.
        return dragController.isDragging() || super.dispatchKeyEvent(event);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // The controller alone decides whether a touch is intercepted from the children and
        // whether it is consumed.
        return dragController.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return dragController.onTouchEvent(ev);
    }

    @Override
    public boolean dispatchUnhandledMove(View focused, int direction) {
        return dragController.dispatchUnhandledMove(focused, direction);
    }

}
