/*
 * Click handler for a note row. It writes the note's id into the configuration's noteId and makes
 * the configuration's adapter rebind every row, so the radio buttons redraw against the new
 * selection.
 */
package org.quadarix.gnotes;

import android.view.View;

import org.quadarix.gnotes.attachment.Note2;

final class NoteClickListener implements View.OnClickListener {
  final NotesAdapter adapter;
  final Note2 note;

  NoteClickListener(NotesAdapter adapter, Note2 note) {
    super();
    this.adapter = adapter;
    this.note = note;
  }

  @Override
  public final void onClick(View v) {
    String noteId = note.noteId;
    adapter.configuration.noteId = noteId;
    adapter.configuration.adapter.notifyDataSetChanged();
  }
}
