/*
 * Holder for the add-note row at position 0. It keeps only the adapter and the inflated view.
 */
package org.quadarix.gnotes;

import android.support.v7.widget.RecyclerView;
import android.view.View;

final class AddNoteViewHolder extends RecyclerView.ViewHolder {
  final NotesAdapter adapter;

  public AddNoteViewHolder(NotesAdapter adapter, View view) {
    super(view);
    this.adapter = adapter;
  }
}
