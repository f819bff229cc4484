/*
 * Makes an ImageView act as a drop target. Its background switches to a hover resource when a drag
 * enters and back to an idle resource when the drag exits or drops. bindDragController stores both
 * backgrounds and registers the view with the controller. setDropListener must be called before a
 * drop, since onDrop calls the listener directly. Enter and exit send numeric events to the
 * dragged rect unless the drag came from another DropTargetImageView. The finger-touch callbacks
 * set the static DragRect.topOffset and the rect's drag offset.
 */
package org.quadarix.widget.drag;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

import org.quadarix.gnotes.debug.Logger;
import org.quadarix.gnotes.util.DisplayUtils;

public class DropTargetImageView extends ImageView implements DropTargetHandler {

    private static final String                    TAG = DropTargetImageView.class.getSimpleName();

    private Context                                context;
    private DragController                         dragController;
    private OnImageDropListener                    dropListener;
    /**
     * Both backgrounds stay transparent until bindDragController replaces them.
     */
    private int                                    idleBackground = android.R.color.transparent;
    private int                                    hoverBackground = android.R.color.transparent;

    public DropTargetImageView(Context context) {
        super(context);
        this.context = context;
    }

    public DropTargetImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    public final void setDropListener(OnImageDropListener dropListener) {
        this.dropListener = dropListener;
    }

    @Override
    public final void onDrop(DragObject dragObject) {
        Logger.log(TAG, "onDrop");
        dropListener.onDrop();
        setBackgroundResource(idleBackground);
    }

    @Override
    public final void onDragEnter(DragObject dragObject, DragListener source) {
        Logger.log(TAG, "onDragEnter");

        // Moving between two image targets sends no event, so the rect is not notified twice for
        // one crossing.
        if (source == null || !(source instanceof DropTargetImageView)) {
            dragObject.rect.sendEvent(10033);
        }

        setBackgroundResource(hoverBackground);
    }

    @Override
    public final void onDragMove(DragObject dragObject, MotionEvent ev) {
    }

    @Override
    public final void onDragExit(DragObject dragObject, DragListener source) {
        Logger.log(TAG, "onDragExit");

        if (source == null || !(source instanceof DropTargetImageView)) {
            dragObject.rect.sendEvent(10034);
        }

        setBackgroundResource(idleBackground);
    }

    public final void bindDragController(DragController dragController, int idleBackground,
            int hoverBackground) {
        this.dragController = dragController;
        this.idleBackground = idleBackground;
        // A hover value of -1 reuses the idle background, so entering leaves the look unchanged.
        this.hoverBackground = (hoverBackground == -1) ? idleBackground:hoverBackground;

        // With a null controller the backgrounds are still stored, but the view is not added as a
        // drop target.
        if (dragController != null) {
            dragController.addDropTarget(this);
        }
    }

    @Override
    public final void onDragFingerTouchEnter(DragObject dragObject) {
        Logger.log(TAG, "onDragFingerTouchEnter");
        // topOffset is static on DragRect, so this reset is seen by every user of that field and
        // not only by this rect.
        DragRect.topOffset = 0;
        dragObject.rect.setDragOffset(dragObject.rect.getHeight() / 2);
    }

    @Override
    public final void onDragFingerTouchExit(DragObject dragObject) {
        Logger.log(TAG, "onDragFingerTouchExit");

        int height = dragObject.rect.getHeight();

        switch (dragObject.type) {
        case 1:
        case 2:
            DragRect.topOffset = (height / 2) + DisplayUtils.dpToPx(context, 20.0F);
            break;

        case 3:
        case 4:
            DragRect.topOffset = (height / 2) + DisplayUtils.dpToPx(context, 10.0F);
            break;
        // For any other type topOffset keeps its previous value, for example 0 after an earlier
        // touch-enter.
        default:
            break;
        }

        dragObject.rect.setDragOffset(DragRect.topOffset + (height / 2));
    }
}
