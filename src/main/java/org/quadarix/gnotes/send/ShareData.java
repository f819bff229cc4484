/*
 * Holds a note and its attachments and derives what sharing needs from them: the text, whether
 * anything can be sent, and the checklist entries. setNote must be called before any method that
 * reads the note.
 */
package org.quadarix.gnotes.send;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.quadarix.gnotes.attachment.Attachment2;
import org.quadarix.gnotes.attachment.ChecklistItem;
import org.quadarix.gnotes.attachment.Note2;
import org.quadarix.gnotes.util.AttachmentDateComparator;

public final class ShareData {

	private Note2 note;
	private List<Attachment2> attachments = new ArrayList<Attachment2>();
	private List<ChecklistItem> filteredEntries = null;

	public String getText() {
		return note.content;
	}

	public List<Attachment2> getAttachments() {
		return attachments;
	}

	public void setNote(Note2 note) {
		this.note = note;
	}

	/**
	 * A null list becomes an empty one. The given list is sorted in place, so the caller's list is
	 * reordered too.
	 */
	public void setAttachments(List<Attachment2> attachments) {
		if (attachments == null) {
			attachments = new ArrayList<Attachment2>();
		}
		this.attachments = attachments;
		Collections.sort(this.attachments, new AttachmentDateComparator());
	}

	public boolean isEmpty() {
		return TextUtils.isEmpty(note.content) && attachments.isEmpty();
	}

	/**
	 * Gives the trimmed title of the first checklist entry, or null when the note is not a
	 * checklist, has no entries, or that title is blank.
	 */
	public String getFirstItemText() {
		if (note.isChecklist()) {
			List<ChecklistItem> entries = note.checklist;
			if (!entries.isEmpty()) {
				String title = entries.get(0).title.trim();
				if (TextUtils.isEmpty(title))
					return null;
				return title;
			} else {
				return null;
			}
		} else {
			return null;
		}
	}

	public List<Attachment2> getAttachmentItems() {
		return attachments;
	}

	public boolean isChecklist() {
		return note.isChecklist();
	}

	/**
	 * Built once and then cached. A checklist with a single entry yields an empty list, and
	 * entries whose isNew is true are left out.
	 */
	public List<ChecklistItem> getFilteredEntries() {
		if (filteredEntries == null) {
			filteredEntries = new ArrayList<ChecklistItem>();
			if (note.isChecklist() && note.checklist.size() > 1) {
				for (ChecklistItem entry : note.checklist) {
					if (!entry.isNew()) {
						filteredEntries.add(entry);
					}
				}
			}
		}
		return filteredEntries;
	}
}
