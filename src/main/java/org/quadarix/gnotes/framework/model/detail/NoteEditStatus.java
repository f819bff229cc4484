/*
 * Collects change flags for a single edit; all start false, callers set them one at a time, and
 * then the flags are queried together. hasAnyChange is true if any of the nine flags is set, while
 * hasContentChange looks only at text, kind, checklist and attachment changes. A change to folder,
 * reminder or tags, or a creation or deletion, counts as a change but not as a content change.
 * toString prints every flag.
 */
package org.quadarix.gnotes.framework.model.detail;

public final class NoteEditStatus {
	private boolean noteCreated;
	private boolean hasDeleted;

	private boolean textChanged;
	private boolean noteKindChanged;
	private boolean folderChanged;
	private boolean checklistChanged;
	private boolean attachChanged;
	private boolean reminderChanged;
	private boolean tagsChanged;

	public NoteEditStatus() {
		this.noteCreated = false;
		this.hasDeleted = false;
		this.textChanged = false;
		this.noteKindChanged = false;
		this.folderChanged = false;
		this.checklistChanged = false;
		this.attachChanged = false;
		this.reminderChanged = false;
		this.tagsChanged = false;
	}

	/**
	 * Each setter can clear its flag as well as set it.
	 */
	public void setTextChanged(boolean textChanged) {
		this.textChanged = textChanged;
	}

	public void setNoteKindChanged(boolean noteKindChanged) {
		this.noteKindChanged = noteKindChanged;
	}

	public void setFolderChanged(boolean folderChanged) {
		this.folderChanged = folderChanged;
	}

	public void setChecklistChanged(boolean checklistChanged) {
		this.checklistChanged = checklistChanged;
	}

	public void setAttachChanged(boolean attachChanged) {
		this.attachChanged = attachChanged;
	}

	public boolean isReminderChanged() {
		return reminderChanged;
	}

	public void setReminderChanged(boolean reminderChanged) {
		this.reminderChanged = reminderChanged;
	}

	public void setTagsChanged(boolean tagsChanged) {
		this.tagsChanged = tagsChanged;
	}

	public void setHasDeleted(boolean hasDeleted) {
		this.hasDeleted = hasDeleted;
	}

	public boolean isNoteCreated() {
		return noteCreated;
	}

	public void setNoteCreated(boolean noteCreated) {
		this.noteCreated = noteCreated;
	}

	/**
	 * For example, with only folderChanged set this returns true while hasContentChange returns
	 * false.
	 */
	public boolean hasAnyChange() {
		return noteCreated
				|| hasDeleted
				|| textChanged
				|| noteKindChanged
				|| folderChanged
				|| checklistChanged
				|| attachChanged
				|| reminderChanged
				|| tagsChanged;
	}

	/**
	 * The folder, reminder, tag, creation and deletion flags are ignored here.
	 */
	public boolean hasContentChange() {
		return textChanged
				|| noteKindChanged
				|| checklistChanged
				|| attachChanged;
	}

	/**
	 * Lists all nine flags in declaration order.
	 */
	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append("NoteEditStatus{");
		sb.append("noteCreated=");
		sb.append(noteCreated);
		sb.append(", hasDeleted=");
		sb.append(hasDeleted);
		sb.append(", textChanged=");
		sb.append(textChanged);
		sb.append(", noteKindChanged=");
		sb.append(noteKindChanged);
		sb.append(", folderChanged=");
		sb.append(folderChanged);
		sb.append(", checklistChanged=");
		sb.append(checklistChanged);
		sb.append(", attachChanged=");
		sb.append(attachChanged);
		sb.append(", reminderChanged=");
		sb.append(reminderChanged);
		sb.append(", tagsChanged=");
		sb.append(tagsChanged);
		sb.append("}");
		return sb.toString();
	}
}
