/*
 * Feeds the widget toolbar configuration list from ToolbarItem rows, each drawn as a label or as a
 * draggable action row. The item list is shared: getItems hands out the live list, which
 * ToolbarTouchCallback reorders in place. Row types are ToolbarItemType ordinals, which both
 * classes compare. Dragging starts from each action row's handle through ToolbarDragTouchListener.
 */
package org.quadarix.gnotes;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

import org.quadarix.gnotes.constants.Constants;

final class ToolbarAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {


  final GNotesWidgetConfiguration configuration;
  /**
   * This is the live list. Any reorder made through getItems must be followed by the matching
   * notify call so the rows stay in step.
   */
  private List<ToolbarItem> items;

  ToolbarAdapter(GNotesWidgetConfiguration configuration) {
    super();
    this.configuration = configuration;
    items = new ArrayList<ToolbarItem>();
  }

  public final void setItems(List<ToolbarItem> items) {
    this.items = items;
    notifyDataSetChanged();
  }

  public final List<ToolbarItem> getItems() {
    return items;
  }

  private ToolbarItem getItem(int position) {
    return (position >= 0 && position < items.size()) ? items.get(position) : null;
  }

  @Override
  public final int getItemViewType(int position) {
    ToolbarItem item = getItem(position);
    // A missing item counts as NORMAL, so an out-of-range position gets an action-row holder.
    return item == null ? ToolbarItemType.NORMAL.ordinal() : item.itemType.ordinal();
  }

  @Override
  public final long getItemId(int position) {
    ToolbarItem item = getItem(position);
    // Normal rows use their action type ordinal as id, labels use titleRes. Each action type must
    // therefore appear only once.
    return item == null ? Constants.BtnActionType.NONE.ordinal() :
        (item.itemType == ToolbarItemType.NORMAL ? item.actionType.ordinal() : item.titleRes);
  }

  @Override
  public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    RecyclerView.ViewHolder holder;
    // Any type other than LABEL, including NORMAL, inflates the action-row layout.
    if (viewType == ToolbarItemType.LABEL.ordinal()) {
      View view = configuration.getLayoutInflater()
                               .inflate(R.layout.list_item_label, parent, false);
      holder = new LabelViewHolder(ToolbarAdapter.this, view);
    } else {
      View view = configuration.getLayoutInflater()
                               .inflate(R.layout.list_item_widget_toolbar_config, parent, false);
      holder = new ToolbarViewHolder(ToolbarAdapter.this, view);
    }
    return holder;
  }

  @Override
  public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

    ToolbarItem item = getItem(position);
    if (item == null) {
      return;
    }

    // Uses the same type lookup as onCreateViewHolder, so the cast matches the holder created for
    // this position.
    if (getItemViewType(position) == ToolbarItemType.LABEL.ordinal()) {
      LabelViewHolder h = (LabelViewHolder) holder;
      h.nameText.setText(item.titleRes);
    } else {
      ToolbarViewHolder h = (ToolbarViewHolder) holder;
      h.icon.setText(item.iconRes);
      h.nameText.setText(item.titleRes);

      // A new listener is attached on each bind so that it refers to the holder now showing this
      // row.
      h.dragHandle.setOnTouchListener(new ToolbarDragTouchListener(ToolbarAdapter.this, h));
    }
  }

  @Override
  public final int getItemCount() {
    return items.size();
  }
}
