/*
 * Holder for an action row in the toolbar list. It caches the icon, name, drag handle and divider
 * views. ToolbarAdapter fills the first two and hooks up the handle, and the divider is looked up
 * again by id during drags.
 */
package org.quadarix.gnotes;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import org.quadarix.widget.IconTextView;

final class ToolbarViewHolder extends RecyclerView.ViewHolder {
  final ToolbarAdapter adapter;
  IconTextView icon;
  TextView nameText;
  View dragHandle;
  View divider;

  public ToolbarViewHolder(ToolbarAdapter adapter, View view) {
    super(view);
    this.adapter = adapter;
    icon = (IconTextView) view.findViewById(R.id.icon_left);
    nameText = (TextView) view.findViewById(R.id.text_name);
    dragHandle = view.findViewById(R.id.drag_view);
    divider = view.findViewById(R.id.divider);
  }
}
