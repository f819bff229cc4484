/*
 * Converts between a note's checklist list and the detail items a checklist editor shows, and
 * keeps that list consistent. buildDetails treats checklist element 0 as a header and makes sure
 * at least one editable item follows it, adding placeholders to note.checklist itself.
 * insertDetail and renumberDetails keep sort orders equal to list positions.
 * syncContentFromDetails writes the titles back into note.content as lines.
 */
package org.quadarix.gnotes.service;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.quadarix.gnotes.attachment.ChecklistItem;
import org.quadarix.gnotes.attachment.ChecklistItemComparator;
import org.quadarix.gnotes.attachment.Note2;
import org.quadarix.gnotes.constants.Constants;
import org.quadarix.gnotes.framework.model.detail.item.DetailItem;

public final class NoteDetailBuilder {

	public static List<DetailItem> buildDetails(Note2 note) {
		List<DetailItem> detailItems = new ArrayList<DetailItem>();
		// For an empty checklist, adds a header with row id -1 and sort order -1, plus one blank
		// item with a temporary negative id, to both the note and the result.
		if (note.checklist.isEmpty()) {
			String noteId = note.noteId;
			ChecklistItem checklistItem = new ChecklistItem();
			checklistItem.rowId = -1;
			checklistItem.noteId = noteId;
			checklistItem.title = "";
			checklistItem.sortOrder = -1;
			detailItems.add(new org.quadarix.gnotes.framework.model.detail.item.ChecklistItem(checklistItem));
			note.checklist.add(checklistItem);

			ChecklistItem checklistItem1 = createEmptyDetail(note.noteId);
			note.checklist.add(checklistItem1);
			detailItems.add(new org.quadarix.gnotes.framework.model.detail.item.ChecklistItem(checklistItem1));
		} else {
			ChecklistItem header = note.checklist.get(0);
			// A multi-line header keeps only its first line, so "Shop\nMilk" becomes "Shop". The
			// else branch covers a title made only of newlines, for which split returns an empty
			// array.
			if (!TextUtils.isEmpty(header.title) && header.title.contains("\n")) {
				String[] title = header.title.split("\n");
				if (title.length > 0) {
					header.title = title[0];
				} else {
					header.title = "";
				}
			}
			header.sortOrder = -1;
			detailItems.add(new org.quadarix.gnotes.framework.model.detail.item.ChecklistItem(header));

			if (note.checklist.size() == 1) {
				ChecklistItem checklistItem1 = createEmptyDetail(note.noteId);
				note.checklist.add(checklistItem1);
				detailItems.add(new org.quadarix.gnotes.framework.model.detail.item.ChecklistItem(checklistItem1));
			} else {
				// After sorting, the loop adds items from index 1 on, leaving index 0 out of the
				// result.
				Collections.sort(note.checklist, new ChecklistItemComparator());

				int size = note.checklist.size();
				for (int i = 1; i < size; i++) {
					detailItems.add(new org.quadarix.gnotes.framework.model.detail.item.ChecklistItem(note.checklist.get(i)));
				}
			}
		}

		return detailItems;
	}

	/**
	 * Builds a blank item with a fresh negative temporary id from NoteMerger.nextTempId and sort
	 * order 0.
	 */
	private static ChecklistItem createEmptyDetail(String noteId) {
		ChecklistItem checklistItem1 = new ChecklistItem();
		checklistItem1.rowId = NoteMerger.nextTempId();
		checklistItem1.noteId = noteId;
		checklistItem1.title = "";
		checklistItem1.sortOrder = 0;
		return checklistItem1;
	}

	public static void syncContentFromDetails(Note2 note) {
		note.kind = Constants.Kind.TEXT;
		ArrayList<ChecklistItem> checklistItems = note.checklist;

		boolean detailsEmpty = checklistItems.size() == 0;
		String content;
		if (detailsEmpty) {
			content = ChecklistItem.toPlainText(note.checklist);
		} else {
			// Each title, with null read as empty, ends with a newline, so two items "a" and "b"
			// give "a\nb\n".
			StringBuffer buffer = new StringBuffer();
			for (ChecklistItem checklistItem : checklistItems) {
				buffer.append(checklistItem.title == null ? "" : checklistItem.title).append("\n");
			}
			content = buffer.toString();
		}

		note.content = content;
	}

	/**
	 * Sets each sortOrder to its list index; for example, three items get 0, 1 and 2.
	 */
	public static void renumberDetails(List<ChecklistItem> checklist) {
		int size = checklist.size();
		for (int i = 0; i < size; i++) {
			checklist.get(i).sortOrder = i;
		}
	}

    /**
     * a. Create a new checklist item based on the note id and the temp global id (which is -2 as default)<br>
     * b. Decrease global temp item id for next checklist item<br>
     * c. Reset the sort order of all checklist items of the note<br>
     * 
     * @return a new checklist item
     */
    public static ChecklistItem insertDetail(int position, String task, boolean completed, Note2 note) {
        ChecklistItem checklist = createEmptyDetail(note.noteId);
        checklist.title = task;
        checklist.checked = completed;
        note.checklist.add(position, checklist);
        renumberDetails(note.checklist);
        return checklist;
    }
}
