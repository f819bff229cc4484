/*
 * Vertical-list layout manager for the note detail editor that works with its owning
 * NoteEditorCollectionView. Before each measure it computes a DetailLayoutMeasure from the note
 * id, the spec sizes and the adapter's items, then hands it to the adapter. It absorbs an
 * IllegalArgumentException raised while recycling a view. It also scrolls requested child
 * rectangles into view, keeping an extra bottom margin equal to the view's screen height.
 */
package org.quadarix.gnotes.framework.view.detail;

import android.content.Context;
import android.graphics.Rect;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import java.util.ArrayList;

import org.quadarix.gnotes.analytics.AppLog;
import org.quadarix.gnotes.util.ViewUtils;

final class NoteEditorLayoutManager extends LinearLayoutManager {

    /**
     * Owning view; it supplies the callback, adapter and screenHeight that this class reads.
     */
    final NoteEditorCollectionView collectionView;

    public NoteEditorLayoutManager(
            final NoteEditorCollectionView collectionView, final Context context) {
        super(context);
        this.collectionView = collectionView;
    }

    @Override
    public void onMeasure(
            final RecyclerView.Recycler recycler, final RecyclerView.State state, final int widthSpec,
            final int heightSpec) {

        // Items are copied into a new list, so the measurement works on a snapshot of the
        // adapter's list.
        final DetailLayoutMeasure measure = DetailLayoutMeasure.measure(
                this.collectionView.callback.getNoteId(),
                View.MeasureSpec.getSize(widthSpec),
                View.MeasureSpec.getSize(heightSpec),
                new ArrayList(this.collectionView.adapter.getItems()));
        // The adapter gets the new state before super.onMeasure, so children are measured against
        // it.
        this.collectionView.adapter.setViewState(measure);
        super.onMeasure(recycler, state, widthSpec, heightSpec);
    }

    @Override
    public void removeAndRecycleViewAt(final int index, final RecyclerView.Recycler recycler) {
        try {
            super.removeAndRecycleViewAt(index, recycler);
        } catch (IllegalArgumentException e) {
            // The exception is logged and swallowed instead of propagating, and then the keyboard
            // is hidden.
            AppLog.error(
                    NoteEditorCollectionView.TAG,
                    "Recycler view crashes if you recycle any item with focus.", e);
            ViewUtils.hideKeyboard(this.collectionView);
        }
    }

    @Override
    public boolean requestChildRectangleOnScreen(
            final RecyclerView parent, final View child, final Rect rect, final boolean immediate) {
        int parentLeft = getPaddingLeft();
        int parentTop = getPaddingTop();
        int parentRight = getWidth() - getPaddingRight();
        int parentBottom = getHeight() - getPaddingBottom();

        int childLeft = child.getLeft() + rect.left;
        int childTop = child.getTop() + rect.top;
        int childRight = childLeft + rect.width();
        int childBottom = childTop + rect.height();

        int offScreenLeft = Math.min(0, childLeft - parentLeft);
        int offScreenTop = Math.min(0, childTop - parentTop);
        int offScreenRight = Math.max(0, childRight - parentRight);
        // The bottom edge keeps an extra margin of the collection view's screen height.
        int offScreenBottom =
                Math.max(0, childBottom - parentBottom + this.collectionView.screenHeight);
        // Favor keeping as much of the focused element on screen as possible.
        int dx;
        // In right-to-left layouts the right edge takes priority; otherwise the left edge does.
        if (getLayoutDirection() == View.LAYOUT_DIRECTION_RTL) {
            dx = offScreenRight != 0 ? offScreenRight : Math.max(offScreenLeft, childRight - parentRight);
        } else {
            dx =
                    offScreenLeft != 0 ? offScreenLeft : Math.min(childLeft - parentLeft, offScreenRight);
        }

        // Example: with parent height 1000, no padding, screenHeight 200 and a child spanning 850
        // to 900, offScreenTop is 0 and offScreenBottom is max(0, 900 - 1000 + 200) = 100. So dy =
        // min(850, 100) = 100, and the view scrolls even though the child is already visible.
        int dy = offScreenTop != 0 ? offScreenTop : Math.min(childTop - parentTop, offScreenBottom);
        if (dx != 0 || dy != 0) {
            if (immediate) {
                parent.scrollBy(dx, dy);
            } else {
                parent.smoothScrollBy(dx, dy);
            }
            // True reports that a scroll was started; false means the rectangle needed no
            // movement.
            return true;
        }
        return false;
    }
}
