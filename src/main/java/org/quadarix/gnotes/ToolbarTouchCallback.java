/*
 * Drives drag-to-reorder for the widget toolbar configuration list. Only action rows can move, and
 * only from their handle, because long-press drag and swipe are off and ToolbarDragTouchListener
 * starts each drag. Each move swaps two entries in the adapter's live item list. When the drag
 * ends, the first label after index 0 is swapped back to index 5. While a row is dragged, shadow
 * drawables are painted above and below it and its divider is hidden.
 */
package org.quadarix.gnotes;

import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.View;

import java.util.Collections;
import java.util.List;

import org.quadarix.gnotes.util.CommonUtils;
import org.quadarix.gnotes.util.ViewUtils;
import org.quadarix.widget.HoverItemTouchHelper;

final class ToolbarTouchCallback extends HoverItemTouchHelper.Callback {

  final GNotesWidgetConfiguration configuration;
  /**
   * -1 marks the height as not yet computed. getShadowHeight fills it on first use.
   */
  private int shadowHeight = -1;
  private Drawable shadowUp;
  private Drawable shadowDown;

  ToolbarTouchCallback(GNotesWidgetConfiguration configuration) {
    super();
    this.configuration = configuration;
  }

  private int getShadowHeight() {
    if (shadowHeight == -1) {
      // 8 dp converted to pixels for the configuration's display, computed once and reused on
      // every draw.
      shadowHeight = CommonUtils.dpToPx(configuration, 8.0F);
    }
    return shadowHeight;
  }

  private Drawable getShadowUp() {
    if (shadowUp == null) {
      // Loaded lazily and kept, so every frame of a drag reuses one drawable.
      shadowUp = configuration.getResources().getDrawable(R.drawable.primary_shadow_up);
    }
    return shadowUp;
  }

  private Drawable getShadowDown() {
    if (shadowDown == null) {
      shadowDown = configuration.getResources().getDrawable(R.drawable.primary_shadow_down);
    }
    return shadowDown;
  }

  @Override
  public final int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder holder) {
    final int position = holder.getLayoutPosition();
    final int type = configuration.adapter.getItemViewType(position);
    // Only NORMAL rows can move, up or down, and the swipe flags are zero.
    int dragFlags = type == ToolbarItemType.NORMAL.ordinal() ? ItemTouchHelper.UP |
                                                               ItemTouchHelper.DOWN
        : 0;// not support drag when it's label
    return makeMovementFlags(dragFlags, 0);
  }

  @Override
  public final boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder,
                              RecyclerView.ViewHolder target) {
    // Example: a row at 3 dropped over target 0 gives toPos 1, so entries 3 and 1 swap and the
    // adapter is told of a move from 3 to 1.
    int fromPos = viewHolder.getAdapterPosition();
    int toPos = Math.max(1, target.getAdapterPosition());// never move onto position 0
    Collections.swap(configuration.adapter.getItems(), fromPos, toPos);
    configuration.adapter.notifyItemMoved(fromPos, toPos);
    return true;
  }

  @Override
  public final void onHoverSelected(RecyclerView.ViewHolder target,
                                    RecyclerView.ViewHolder dragging) {

  }

  @Override
  public final void onHoverCancel(RecyclerView.ViewHolder target,
                                  RecyclerView.ViewHolder dragging) {

  }

  @Override
  public final void onHover(RecyclerView.ViewHolder target, RecyclerView.ViewHolder dragging) {

  }

  @Override
  public final boolean canDropOver(RecyclerView recyclerView, RecyclerView.ViewHolder current,
                                   RecyclerView.ViewHolder target) {
    return true;
  }

  @Override
  public final boolean canHover(RecyclerView.ViewHolder target, RecyclerView.ViewHolder dragging) {
    return false;
  }

  @Override
  public final boolean isLongPressDragEnabled() {
    // Drags start only through startDrag, called from the handle's touch listener.
    return false;
  }

  @Override
  public final boolean isItemViewSwipeEnabled() {
    return false;
  }

  @Override
  public final void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {

  }

  @Override
  public final void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
    super.onSelectedChanged(viewHolder, actionState);
    // Runs when a drag ends. It scans from index 1 for the first LABEL, and labelIndex stays 0 if
    // none is found.
    if (actionState == ItemTouchHelper.ACTION_STATE_IDLE) {
      List<ToolbarItem> items = configuration.adapter.getItems();
      int labelIndex = 0;
      for (int i = 0, size = items.size(); i < size; i++) {
        if (i == 0) {
          continue;
        }
        if (items.get(i).itemType == ToolbarItemType.LABEL) {
          labelIndex = i;
          break;
        }
      }
      // Example: with the label at 5, dragging row 6 up swaps them and leaves the label at 6. On
      // release, labelIndex is 6, so entries 6 and 5 swap back. The list needs at least six items
      // for index 5 to be valid.
      int targetIndex = 5;
      if (labelIndex != targetIndex) {
        Collections.swap(items, labelIndex, targetIndex);
        configuration.adapter.notifyItemMoved(labelIndex, targetIndex);
      }
    }
  }

  @Override
  public final void onChildDraw(Canvas c, RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, float dx, float dy, int actionState, boolean isCurrentlyActive) {

    // The shadows and hidden divider apply only to the row under an active drag. Otherwise the
    // divider is shown again, which also restores it once the row is released.
    if (actionState == ItemTouchHelper.ACTION_STATE_DRAG && isCurrentlyActive) {
      View itemView = viewHolder.itemView;
      // Example: with top 100, dy 20 and a 16 px shadow, the upper shadow spans y 104 to 120, and
      // the lower one starts at the row's bottom plus 20.
      getShadowUp().setBounds(itemView.getLeft(),
          (int) (itemView.getTop() + dy - getShadowHeight()),
          itemView.getRight(), (int) (itemView.getTop() + dy));
      getShadowUp().draw(c);
      getShadowDown().setBounds(itemView.getLeft(),
          (int) (itemView.getBottom() + dy),
          itemView.getRight(), (int) (itemView.getBottom() + dy + getShadowHeight()));
      getShadowDown().draw(c);
      ViewUtils.setVisibility(itemView.findViewById(R.id.divider), View.INVISIBLE);
    } else {
      ViewUtils.setVisibility(viewHolder.itemView.findViewById(R.id.divider), View.VISIBLE);
    }

    // Called after the shadows are drawn so the base class drawing still runs for every state.
    super.onChildDraw(c, recyclerView, viewHolder, dx, dy, actionState, isCurrentlyActive);
  }
}
