/*
 * Drives drag-to-reorder of checklist rows for an ItemTouchHelper. Only vertical drags are
 * allowed, with no swipes and no long-press start, so drags begin when the handle touch listener
 * calls startDrag. Each onMove asks the operations whether the move is allowed, then moves the
 * item in the adapter list and notifies the adapter. While a row is dragged, it is painted with
 * the foreground colour, given top and bottom shadow drawables and has its divider hidden. When
 * the drag ends, the colour is cleared and a delayed refresh is posted that resets the operations'
 * items.
 */
package org.quadarix.gnotes.adapter.viewBinder.detail;

import android.graphics.Canvas;
import android.graphics.Color;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.View;

import org.quadarix.gnotes.R;
import org.quadarix.gnotes.adapter.holder.item.NoteEditHolder;
import org.quadarix.gnotes.util.ListMoveUtils;
import org.quadarix.gnotes.util.ThemeHelper;
import org.quadarix.gnotes.util.ViewUtils;

final class ChecklistItemTouchCallback extends ItemTouchHelper.Callback {

  ChecklistItemTouchCallback(DetailChecklistViewBinder binder) {
    this.binder = binder;
  }

  final DetailChecklistViewBinder binder;

  @Override
  public boolean canDropOver(RecyclerView recyclerView, RecyclerView.ViewHolder current,
      RecyclerView.ViewHolder target) {
    // Drops are allowed only onto move indices from 1 up to the number of unchecked items. With 5
    // items of which 2 are checked, size is 3, so index 0 and indices 4 and above are refused.
    int size = binder.detailView.getChecklistCount()
        - binder.detailView.getCheckedCount();
    int targetPos = DetailChecklistViewBinder.toMoveIndex(target.getAdapterPosition());
    return targetPos > 0 && targetPos <= size;
  }

  @Override
  public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
    // Up and down are the only drag directions, and no swipe directions are given.
    return makeMovementFlags(ItemTouchHelper.UP | ItemTouchHelper.DOWN,
        0);
  }

  @Override
  public boolean isItemViewSwipeEnabled() {
    return false;
  }

  @Override
  public boolean isLongPressDragEnabled() {
    // Dragging is started explicitly by the handle's touch listener instead of by a long press.
    return false;
  }

  @Override
  public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
    // Do nothing
  }

  @Override
  public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder src,
      RecyclerView.ViewHolder target) {
    int from = src.getAdapterPosition();
    int to = target.getAdapterPosition();
    // canMoveItem is checked first, so the adapter list changes only for permitted moves;
    // notifyItemMoved runs only when ListMoveUtils reports that a move happened.
    if (binder.moveListener.canMoveItem(DetailChecklistViewBinder.toMoveIndex(from),
        DetailChecklistViewBinder.toMoveIndex(to))
        && ListMoveUtils.moveItem(binder.detailView.getItems(), binder.detailView.getItem(from),
        to)) {
      binder.detailView.notifyItemMoved(from, to);
    }
    // true is returned whether or not the move happened.
    return true;
  }

  @Override
  public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
    super.onSelectedChanged(viewHolder, actionState);

    if (actionState == ItemTouchHelper.ACTION_STATE_DRAG) {
      if (viewHolder instanceof NoteEditHolder) {
        // A DefaultItemAnimator is set on the collection view for the drag. The dragged row is
        // kept in contentView so its background can be reset when the drag ends.
        binder.detailView.getCollectionView().setItemAnimator(new DefaultItemAnimator());
        binder.contentView = viewHolder.itemView;
        binder.contentView
            .setBackgroundColor(ThemeHelper.getForegroundColor(viewHolder.itemView.getContext()));
      }
    } else if (actionState == ItemTouchHelper.ACTION_STATE_IDLE) {
      // When the drag ends, the refresh is posted on the collection view with a 250 ms delay,
      // while the dragged row's background is cleared at once.
      binder.detailView.getCollectionView()
          .postDelayed(new ChecklistItemRefreshRunnable(this), 250);
      if (binder.contentView != null) {
        binder.contentView.setBackgroundColor(Color.TRANSPARENT);
        binder.contentView = null;
      }
    }
  }

  @Override
  public void onChildDraw(Canvas canvas, RecyclerView recyclerView,
      RecyclerView.ViewHolder viewHolder, float dX,
      float dY, int actionState, boolean isCurrentlyActive) {

    // Shadows are drawn only for the row being actively dragged, shifted by dY. For example, with
    // top 200, bottom 300, dY 30 and shadowOffset 10, the top shadow spans 220 to 230 and the
    // bottom shadow spans 330 to 340.
    if (actionState == ItemTouchHelper.ACTION_STATE_DRAG && isCurrentlyActive) {
      View itemView = viewHolder.itemView;
      if (binder.topShadow != null) {
        binder.topShadow.setBounds(
            itemView.getLeft(), (int) (itemView.getTop() + dY - binder.shadowOffset),
            itemView.getRight(), (int) (itemView.getTop() + dY));
        binder.topShadow.draw(canvas);
      }
      if (binder.bottomShadow != null) {
        binder.bottomShadow.setBounds(
            itemView.getLeft(), (int) (itemView.getBottom() + dY),
            itemView.getRight(), (int) (itemView.getBottom() + dY + binder.shadowOffset));
        binder.bottomShadow.draw(canvas);
      }
      // The divider is hidden while the row is actively dragged and shown on every other draw,
      // including the settling animation after release.
      ViewUtils
          .setVisibility((View) (viewHolder.itemView.findViewById(R.id.divider)), View.INVISIBLE);
    } else {
      ViewUtils
          .setVisibility((View) (viewHolder.itemView.findViewById(R.id.divider)), View.VISIBLE);
    }
    // The superclass call applies the dX and dY translation to the row.
    super.onChildDraw(canvas, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);
  }
}
