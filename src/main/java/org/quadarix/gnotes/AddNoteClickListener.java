/*
 * Click handler for the add-note row. It passes the configuration held by the adapter to
 * GNotesSingleNotesWidgetConfiguration.addNewNote.
 */
package org.quadarix.gnotes;

import android.view.View;

final class AddNoteClickListener implements View.OnClickListener {
  final NotesAdapter adapter;

  AddNoteClickListener(NotesAdapter adapter) {
    super();
    this.adapter = adapter;
  }

  @Override
  public final void onClick(View v) {
    GNotesSingleNotesWidgetConfiguration.addNewNote(adapter.configuration);
  }
}
