/*
 * Keeps SlidingLayout's drag state in the layout's own fields. Every position change writes the
 * offset and progress back into the layout and asks for a new layout pass. A release hands the
 * target position to the layout's ViewDragHelper to animate.
 */
package org.quadarix.widget;

import android.support.v4.view.ViewCompat;
import android.support.v4.widget.ViewDragHelper;
import android.view.View;

/**
 * Drag rules of SlidingLayout's child: it moves only horizontally, between the left padding
 * (progress 0) and slideRange further right (progress 1), may be pulled from the left edge, and
 * on release settles open or closed.
 */
final class DragCallback extends ViewDragHelper.Callback {

    final SlidingLayout layout;

    DragCallback(SlidingLayout layout, byte unused) {
        this.layout = layout;
    }

    @Override
    public boolean tryCaptureView(View child, int pointerId) {
        // Only the layout's own child can be captured; no other view is ever dragged.
        return child == layout.child;
    }

    @Override
    public void onEdgeDragStarted(int edgeFlags, int pointerId) {
        if (layout.child != null) {
            // An edge drag captures the child even when the touch did not start on it.
            layout.dragHelper.captureChildView(layout.child, pointerId);
        }
    }

    @Override
    public int getViewHorizontalDragRange(View child) {
        return layout.slideRange;
    }

    @Override
    public int clampViewPositionHorizontal(View child, int left, int dx) {
        int min = layout.getPaddingLeft();
        // With left padding 10 and range 200, left is kept between 10 and 210; a drag to 250 stops
        // at 210.
        return Math.min(Math.max(left, min), min + layout.slideRange);
    }

    @Override
    public void onViewPositionChanged(View changedView, int left, int top, int dx, int dy) {
        layout.offsetX = left;
        // A zero range gives progress 0 instead of dividing by zero; with padding 10 and range
        // 200, left 110 gives 0.5.
        layout.slideProgress = layout.slideRange == 0 ? 0
                : (float) (left - layout.getPaddingLeft()) / layout.slideRange;
        // The measured width follows the progress.
        layout.requestLayout();
    }

    @Override
    public void onViewReleased(View releasedChild, float xvel, float yvel) {
        // A fling decides the side; without one, the nearer side wins.
        boolean open = xvel > 0 || (xvel == 0 && layout.slideProgress > 0.5f);
        // A leftward fling closes, and a progress of exactly 0.5 with no fling also closes, since
        // the test is strictly greater.
        int left = layout.getPaddingLeft() + (open ? layout.slideRange : 0);
        layout.dragHelper.settleCapturedViewAt(left, releasedChild.getTop());
        // Requests a redraw on the next animation frame so the settling can go on.
        ViewCompat.postInvalidateOnAnimation(layout);
    }
}
