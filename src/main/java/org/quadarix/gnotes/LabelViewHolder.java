/*
 * Holder for a label row in the toolbar list. It caches the text_name view, which ToolbarAdapter
 * fills with the item's title resource.
 */
package org.quadarix.gnotes;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

final class LabelViewHolder extends RecyclerView.ViewHolder {
  final ToolbarAdapter adapter;
  TextView nameText;

  public LabelViewHolder(ToolbarAdapter adapter, View view) {
    super(view);
    this.adapter = adapter;
    nameText = (TextView) view.findViewById(R.id.text_name);
  }
}
