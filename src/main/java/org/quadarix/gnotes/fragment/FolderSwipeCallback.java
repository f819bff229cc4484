/*
 * Item touch callback for the folder list that allows only vertical drag reordering of NORMAL
 * rows, with no swiping and no hover handling. Long-press drag is off, so drags begin only when
 * startDrag is called explicitly, as FolderDragStarter does. On each move, the fragment's folder
 * list is swapped in place, the adapter is notified and the presenter's release is called. While a
 * drag is active, shadow drawables are painted above and below the dragged row and its divider is
 * hidden. The shadow size and drawables are loaded lazily and cached in fields.
 */
package org.quadarix.gnotes.fragment;

import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.View;

import java.util.Collections;

import org.quadarix.gnotes.R;
import org.quadarix.gnotes.adapter.FolderViewType;
import org.quadarix.gnotes.util.CommonUtils;
import org.quadarix.gnotes.util.ViewUtils;
import org.quadarix.widget.HoverItemTouchHelper;

final class FolderSwipeCallback extends HoverItemTouchHelper.Callback {

  final FolderListFragment fragment;
  /**
   * -1 marks the size as not yet computed; getShadowSize fills it on first use.
   */
  private int shadowSize = -1;
  private Drawable shadowUp;
  private Drawable shadowDown;

  FolderSwipeCallback(FolderListFragment fragment) {
    this.fragment = fragment;
  }

  private int getShadowSize() {
    if (shadowSize == -1) {
      // Computed once and reused for every later draw frame.
      shadowSize = CommonUtils.dpToPx(fragment.activity, 8.0F);
    }
    return shadowSize;
  }

  private Drawable getShadowUp() {
    if (shadowUp == null) {
      // Loaded once from resources; later calls reuse the same instance, whose bounds are reset on
      // every draw.
      shadowUp = fragment.getResources().getDrawable(R.drawable.primary_shadow_up);
    }
    return shadowUp;
  }

  private Drawable getShadowDown() {
    if (shadowDown == null) {
      shadowDown = fragment.getResources().getDrawable(R.drawable.primary_shadow_down);
    }
    return shadowDown;
  }

  @Override
  public
  final boolean canDropOver(RecyclerView recyclerView, RecyclerView.ViewHolder current,
                            RecyclerView.ViewHolder target) {
    // Any target is accepted here; onMove clamps the real destination.
    return true;
  }

  @Override
  public
  final int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
    int pos = viewHolder.getLayoutPosition();
    // Only rows whose view type is NORMAL may be dragged up or down; any other view type gets zero
    // flags and stays fixed.
    boolean isNormal = fragment.adapter.getItemViewType(pos) == FolderViewType.NORMAL.ordinal();
    int dragFlags = isNormal ? ItemTouchHelper.UP | ItemTouchHelper.DOWN : 0;
    int swipeFlags = 0;
    return makeMovementFlags(dragFlags, swipeFlags);
  }

  @Override
  public
  final boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder source, RecyclerView
      .ViewHolder target) {
    int pos1 = source.getAdapterPosition();
    int pos2 = target.getAdapterPosition();
    // keep the target inside the movable range of the adapter
    int to = Math.min(Math.max(fragment.adapter.findFirstNormalPosition(), pos2),
                      fragment.adapter.findLastNormalPosition());
    // This is a swap, not a remove and insert: dropping row 2 on row 5 exchanges just those two
    // entries. With normal rows 1 to 6, a target of 0 is clamped to 1.
    Collections.swap(fragment.adapter.getFolders(), pos1, to);
    fragment.adapter.notifyItemMoved(pos1, to);
    // Called only after the list and the adapter agree on the new order.
    fragment.presenter.release();
    return true;
  }

  @Override
  public
  final boolean canHover(RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder
      dragViewHolder) {
    // No row accepts a hover from the dragged row, so the hover callbacks below have nothing to
    // handle.
    return false;
  }

  @Override
  public
  final void onHover(RecyclerView.ViewHolder currentViewHolder, RecyclerView.ViewHolder
      targetViewHolder) {
    // do nothing
  }

  @Override
  public
  final void onHoverSelected(RecyclerView.ViewHolder currentViewHolder, RecyclerView.ViewHolder
      targetViewHolder) {
    // do nothing
  }

  @Override
  public
  final void onHoverCancel(RecyclerView.ViewHolder currentViewHolder, RecyclerView.ViewHolder
      targetViewHolder) {
    // do nothing
  }

  @Override
  public
  final boolean isLongPressDragEnabled() {
    // Drags must be started in code, for example through FolderDragStarter calling startDrag.
    return false;
  }

  @Override
  public
  final boolean isItemViewSwipeEnabled() {
    return false;
  }

  @Override
  public
  final void onSelectedChanged(RecyclerView.ViewHolder currentViewHolder, int actionState) {
    super.onSelectedChanged(currentViewHolder, actionState);
  }

  @Override
  public
  final void onChildDraw(Canvas c, RecyclerView recyclerView, RecyclerView.ViewHolder dragViewHolder,
                         float dX, float dY, int actionState, boolean isCurrentlyActive) {
    // Shadows and a hidden divider apply only during an active drag; any other call, such as after
    // release, shows the divider again.
    if (actionState == ItemTouchHelper.ACTION_STATE_DRAG && isCurrentlyActive) {
      View item = dragViewHolder.itemView;

      // The upper strip spans shadowSize pixels above the shifted top edge: with top 100, dY 20
      // and size 16 it covers 104 to 120.
      getShadowUp().setBounds(item.getLeft(), (int) (item.getTop() + dY - getShadowSize()),
                              item.getRight(), (int) (item.getTop() + dY));
      getShadowUp().draw(c);

      // The lower strip starts at the shifted bottom edge: with bottom 180, dY 20 and size 16 it
      // covers 200 to 216.
      getShadowDown().setBounds(item.getLeft(), (int) (item.getBottom() + dY), item.getRight(),
                                (int) (item.getBottom() + dY + getShadowSize()));
      getShadowDown().draw(c);

      ViewUtils.setVisibility(item.findViewById(R.id.divider), View.INVISIBLE);
    } else {
      ViewUtils.setVisibility(dragViewHolder.itemView.findViewById(R.id.divider), View.VISIBLE);
    }

    // The shadows are painted before the superclass draws the row.
    super.onChildDraw(c, recyclerView, dragViewHolder, dX, dY, actionState, isCurrentlyActive);
  }

  @Override
  public
  final void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
    // do nothing
  }
}
