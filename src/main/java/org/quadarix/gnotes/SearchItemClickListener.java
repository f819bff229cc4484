/*
 * Opens a tapped search result through the search activity, passing the item's reminderId. The
 * item must be a NoteItem, or the cast throws.
 */
package org.quadarix.gnotes;

import android.view.View;

import org.quadarix.gnotes.adapter.ItemClickListener;
import org.quadarix.gnotes.adapter.note.NoteItem;

final class SearchItemClickListener implements
		ItemClickListener {
	SearchItemClickListener(GNotesSearchActivity owner) {
		this.owner = owner;
	}

	@Override
	public final void onItemClick(View view, Object mNoteItem, int paramInt) {
		NoteItem noteItem = (NoteItem) mNoteItem;
		owner.openNote(noteItem.reminderId);
	}

	final GNotesSearchActivity owner;
}
