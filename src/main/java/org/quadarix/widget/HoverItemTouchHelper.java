/*
 * Lets a dragged row be dropped onto another row, not only moved past it. The callback keeps two
 * holders between calls. onSelectedChanged records the dragged holder when a drag starts.
 * onChildDraw works out the hover target again on every drag frame and fires onHoverCancel and
 * onHover whenever the target changes. The switch back to idle fires onHoverSelected for the last
 * target and clears both holders; onHoverCancel is not fired on a drop.
 */
package org.quadarix.widget;

import android.graphics.Canvas;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.View;

/**
 * An ItemTouchHelper whose callback is also told when a dragged row hovers over another row: the
 * row under the dragged row's centre becomes the hover target if canHover allows it, and a drop
 * while hovering selects it.
 */
public class HoverItemTouchHelper extends ItemTouchHelper {

    public HoverItemTouchHelper(Callback callback) {
        super(callback);
    }

    public abstract static class Callback extends ItemTouchHelper.Callback {

        /**
         * Set only between the start of a drag and the return to idle; null at all other times.
         */
        private RecyclerView.ViewHolder dragging;
        private RecyclerView.ViewHolder hoverTarget;

        public abstract boolean canHover(RecyclerView.ViewHolder target, RecyclerView.ViewHolder dragging);

        public abstract void onHover(RecyclerView.ViewHolder target, RecyclerView.ViewHolder dragging);

        public abstract void onHoverSelected(RecyclerView.ViewHolder target, RecyclerView.ViewHolder dragging);

        public abstract void onHoverCancel(RecyclerView.ViewHolder target, RecyclerView.ViewHolder dragging);

        @Override
        public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
            super.onSelectedChanged(viewHolder, actionState);
            if (actionState == ACTION_STATE_DRAG) {
                dragging = viewHolder;
            } else if (actionState == ACTION_STATE_IDLE) {
                // A drop while hovering selects the hovered row.
                if (hoverTarget != null && dragging != null) {
                    onHoverSelected(hoverTarget, dragging);
                }
                // Cleared on every return to idle, so a later drag starts with no old target,
                // whether or not a selection fired.
                hoverTarget = null;
                dragging = null;
            }
        }

        @Override
        public void onChildDraw(Canvas c, RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder,
                                float dX, float dY, int actionState, boolean isCurrentlyActive) {
            super.onChildDraw(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);
            // Hover follows only the finger, so frames drawn while the row settles after release,
            // or during swipes, leave the target as it is.
            if (actionState != ACTION_STATE_DRAG || !isCurrentlyActive) {
                return;
            }
            View item = viewHolder.itemView;
            // This is the dragged row's centre in the list's coordinates: for example, left 0, dX
            // 30 and width 200 give x = 0 + 30 + 100 = 130.
            float x = item.getLeft() + dX + item.getWidth() / 2f;
            float y = item.getTop() + dY + item.getHeight() / 2f;
            RecyclerView.ViewHolder target = null;
            // Walks from the last child, which is drawn on top, and skips the dragged row so a row
            // never hovers over itself.
            for (int i = recyclerView.getChildCount() - 1; i >= 0; i--) {
                View child = recyclerView.getChildAt(i);
                if (child != item && x >= child.getLeft() && x < child.getRight()
                        && y >= child.getTop() && y < child.getBottom()) {
                    target = recyclerView.getChildViewHolder(child);
                    break;
                }
            }
            // Callbacks fire only when the target changes. A row refused by canHover leaves
            // hoverTarget null, so canHover is asked again on every frame while the centre stays
            // over that row.
            if (target == hoverTarget) {
                return;
            }
            if (hoverTarget != null) {
                onHoverCancel(hoverTarget, viewHolder);
            }
            hoverTarget = target != null && canHover(target, viewHolder) ? target : null;
            if (hoverTarget != null) {
                onHover(hoverTarget, viewHolder);
            }
        }
    }
}
