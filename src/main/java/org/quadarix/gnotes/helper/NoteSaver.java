/*
 * Saves an edited note by comparing it with the copy taken before editing and recording each kind
 * of change in a NoteEditStatus. It then deletes the note, inserts it, or merges it with the
 * stored row and updates it. A new note is dropped when empty and without a reminder; otherwise it
 * is inserted only if some change was found. An existing note is deleted when empty and the caller
 * allows it, merged and saved when a stored row exists, or inserted afresh when none does.
 * updateDetails brings the checklist rows in line with the original list, and saveNewNote stores a
 * note created elsewhere.
 */
package org.quadarix.gnotes.helper;

import android.text.TextUtils;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.quadarix.gnotes.GNotesApplication;
import org.quadarix.gnotes.analytics.AppLog;
import org.quadarix.gnotes.attachment.Attachment2;
import org.quadarix.gnotes.attachment.ChecklistItem;
import org.quadarix.gnotes.attachment.ChecklistItemComparator;
import org.quadarix.gnotes.attachment.Note2;
import org.quadarix.gnotes.attachment.Tag2;
import org.quadarix.gnotes.data.GNotesDatabaseHelper;
import org.quadarix.gnotes.framework.model.detail.ActionResult;
import org.quadarix.gnotes.framework.model.detail.NoteEditStatus;
import org.quadarix.gnotes.merge.NoteMerger;
import org.quadarix.gnotes.service.NoteManager;
import org.quadarix.gnotes.service.NoteTagStore;
import org.quadarix.gnotes.util.EmailAddressUtils;
import org.quadarix.gnotes.util.NoteUtils;
import org.quadarix.gnotes.util.TextHelper;

public class NoteSaver {
	private static final String TAG = NoteSaver.class.getSimpleName();

	private GNotesDatabaseHelper database;
	private NoteManager noteStore;
	private NoteTagStore attachmentStore;

	public NoteSaver() {
		database = GNotesApplication.getInstance().getDatabase();
		noteStore = new NoteManager();
		attachmentStore = new NoteTagStore();
	}

	/**
	 * Returns an ActionResult marked deleted, saved or updated, or left unmarked when nothing
	 * changed. After an insert, originalNote takes the new ids, so a later save compares against
	 * the stored note.
	 */
	public final ActionResult saveNote(Note2 originalNote, Note2 newNote, boolean emptyNoteDeleted) {
		AppLog.debug(TAG, "before save =====================");

		ActionResult result = new ActionResult();
		int sortOrder = 0;
		// Unsaved items get sortOrder -1 and use up no number; the others are numbered in list
		// order. For example, A, unsaved B, C become 0, -1, 1. Items with no database row (rowId
		// <= 0) get a fresh sid and the note's ids.
		for (ChecklistItem item : newNote.checklist) {
			if (ChecklistItem.isUnsaved(item)) {
				item.sortOrder = -1;
				continue;
			}
			
			item.sortOrder = sortOrder++;
			if (item.rowId <= 0) {
				item.sid = EmailAddressUtils.newId();
				item.noteSid = newNote.sid;
				item.noteId = newNote.noteId;
				item.userId = newNote.userId; 
			}
		}
		
		NoteEditStatus changedInfo = new NoteEditStatus();
		// A reminderId of -1000 marks a note that has never been inserted; saveNewNote tests the
		// same value.
		changedInfo.setNoteCreated(newNote.reminderId == -1000L);
		changedInfo.setHasDeleted(newNote.deleted != 0);

		// Text Changes
		String originContent = originalNote.content;
		// Nulls are read as empty text, so a null body and an empty body count as unchanged.
		if (originContent == null) {
			originContent = "";
		}
		String newContent = newNote.content;
		if (newContent == null) {
			newContent = "";
		}
		// Body text of a checklist note is ignored here; its edits are caught by the checklist
		// comparison below.
		boolean textChanged = !newNote.isChecklist()
				&& !TextUtils.equals(newContent, originContent);
		changedInfo.setTextChanged(textChanged);

		changedInfo.setNoteKindChanged(originalNote.kind != newNote.kind);
		changedInfo.setFolderChanged(originalNote.folderId != newNote.folderId);

		// Checklist Changes
		boolean checkListChanged = originalNote.isChecklist() != newNote.isChecklist();
		// When both notes are of the same kind and the lists are the same size, items are matched
		// by rowId. Only a checklist original fills the map, so for two plain notes no item is
		// matched and an equal count means no change.
		if (!checkListChanged) {
			if (originalNote.checklist.size() != newNote.checklist.size()) {
				checkListChanged = true;
			} else {
				Map<Long, ChecklistItem> itemsMap = new HashMap<Long, ChecklistItem>();
				if (originalNote.isChecklist()) {
					for (ChecklistItem item : originalNote.checklist) {
						itemsMap.put(item.rowId, item);
					}
				}
				for (ChecklistItem item : newNote.checklist) {
					// Items with rowId below -2 count as a change without any lookup.
					if (item.rowId < -2L) {
						checkListChanged = true;
						continue;
					}
					if (itemsMap.containsKey(item.rowId)) {
						ChecklistItem originalItem = itemsMap.get(item.rowId);
						boolean itemChanged = false;
						if (item.checked != originalItem.checked) {
							itemChanged = true;
						} else if (item.sortOrder != originalItem.sortOrder) {
							itemChanged = true;
						} else if (!TextUtils.equals(TextHelper.removeTrailing(item.title, "\n"),
								TextHelper.removeTrailing(originalItem.title, "\n"))) {
							itemChanged = true;
						}
						if (itemChanged) {
							checkListChanged = true;
						}
						// Matched entries are removed, so anything left afterwards is an original
						// item missing from the new list.
						itemsMap.remove(item.rowId);
					}
				}
				if (itemsMap.values().size() > 0) {
					checkListChanged = true;
				}
			}
		}
		changedInfo.setChecklistChanged(checkListChanged);

		boolean attachChanged = linksChanged(originalNote, newNote);
		changedInfo.setAttachChanged(attachChanged);

		changedInfo.setReminderChanged(originalNote.reminderTime != newNote.reminderTime);
		changedInfo.setTagsChanged(attachmentsChanged(originalNote, newNote));

		if (AppLog.debugEnabled) {
			AppLog.debug(TAG, "#detectNoteEditStatus: " + changedInfo.toString());
		}

		// For a new note, nothing is written when no flag is set.
		if (changedInfo.isNoteCreated()) {
			if (NoteUtils.isEmptyNote(newNote) && newNote.reminderTime == 0) {
				noteStore.deleteNoteBySid(newNote.noteId, newNote.userId);
				result.markDeleted();
				AppLog.debug(TAG, "Empty note deleted");
				return result;
			}

			if (changedInfo.hasAnyChange()) {
				// The original takes the ids assigned by the insert, so a repeated save takes the
				// existing-note path.
				Note2.insert(newNote, database);
				originalNote.noteId = newNote.noteId;
				originalNote.sid = newNote.sid;
				originalNote.reminderId = newNote.reminderId;
				originalNote.userId = newNote.userId;

				// Checklist rows are written only for checklist notes, tags only when present, and
				// the reminder broadcast only when the reminder is still ahead.
				if (newNote.isChecklist()) {
					updateDetails(originalNote, newNote);
				}
				if (!newNote.extras.isEmpty()) {
					attachmentStore.addNoteTags(newNote.noteId, newNote.extras);
				}
				if (newNote.isReminderUpcoming()) {
					GNotesApplication.getInstance().sendReminderTimeChangedBroadcast();
				}
				result.markSaved();
				AppLog.debug(TAG, "Insert Note successfully");
				return result;
			}
		} else {

			// For an existing note, deleting an empty note is left to the caller's flag.
			if (emptyNoteDeleted && NoteUtils.isEmptyNote(newNote)) {
				noteStore.deleteNoteBySid(newNote.noteId, newNote.userId);
				result.markDeleted();
				AppLog.debug(TAG, "Empty note deleted");
				return result;
			}

			if (changedInfo.hasAnyChange()) {
				// The stored row is read again, and NoteMerger combines the original, the stored
				// and the edited note into newNote before anything is saved.
				Note2 dbNote = noteStore.getNoteBySid(newNote.noteId, newNote.userId);
				if (dbNote != null) {
					NoteMerger.merge(originalNote, dbNote, newNote);
					// The merge hands the checklist back in no particular order; updateDetails
					// reads the header and the order from the list's positions.
					Collections.sort(newNote.checklist, new ChecklistItemComparator());

					updateDetails(originalNote, newNote);

					// Passed to Note2.saveNote as isSyncable; it is true only while an account is
					// logged in.
					boolean isSyncable = GNotesApplication.getInstance().getAccount().isLoggedIn();

					// The modify time is moved only when hasContentChange reports a change.
					boolean updateModifyTime = changedInfo.hasContentChange();
					Note2.saveNote(newNote, newNote.userId, isSyncable, updateModifyTime, database);
					result.markUpdated();
					AppLog.debug(TAG, "Update Note successfully, modifyTime changed " + updateModifyTime);
				} else {
					// With no stored row, the sid, status and etag are cleared and the note is
					// inserted as new, following the same steps as the new-note path.
					newNote.sid = null;
					newNote.status = 0;
					newNote.etag = null;
					Note2.insert(newNote, database);

					if (newNote.isChecklist()) {
						updateDetails(originalNote, newNote);
					}
					if (!newNote.extras.isEmpty()) {
						attachmentStore.addNoteTags(newNote.noteId, newNote.extras);
					}
					if (newNote.isReminderUpcoming()) {
						GNotesApplication.getInstance().sendReminderTimeChangedBroadcast();
					}
					result.markSaved();
				}

				// Sent whenever the reminder time differs, in addition to any broadcast from the
				// insert branch above.
				if (changedInfo.isReminderChanged()) {
					GNotesApplication.getInstance().sendReminderTimeChangedBroadcast();
				}
				return result;
			}
		}
		
		// Reached only when no change was found; the result stays unmarked.
		AppLog.debug(TAG, "after save =====================");

		return result;
	}

	/**
	 * Writes newNote's checklist against originalNote's rows, keyed by rowId. New or unknown rows
	 * are inserted, and matching rows are updated when the title, order or checked state differ.
	 * Original rows absent from the new list are removed. Position 0 gets sortOrder -1 and the
	 * later items 0, 1, 2 and so on. For example, four entries are numbered -1, 0, 1, 2.
	 */
	private void updateDetails(Note2 originalNote, Note2 newNote) {
		long userId = GNotesApplication.getInstance().getAccountId();
		List<ChecklistItem> newList = newNote.checklist;
		HashMap<Long, ChecklistItem> originalDetails = new HashMap<Long, ChecklistItem>();
		for (ChecklistItem item : originalNote.checklist) {
			originalDetails.put(item.rowId, item);
		}
		int sortOrder = 0;
		int size = newList.size();
		for (int i = 0; i < size; i++) {
			ChecklistItem newDetail = newList.get(i);
			newDetail.sortOrder = sortOrder++ - 1;
			newDetail.noteId = newNote.noteId;
			newDetail.userId = userId;
			// The first entry is not stored as an item. It only passes its order to the original's
			// -1 row and is taken out of the removal map.
			if (i == 0) {
				ChecklistItem noteDetail = originalDetails.get(-1L);
				if (noteDetail != null) {
					noteDetail.sortOrder = newDetail.sortOrder;
				}
				originalDetails.remove(newDetail.rowId);
				continue;
			}

			// A rowId of 0, or one the original lacks, means the row is not yet in the database.
			if (newDetail.rowId == 0L || !originalDetails.containsKey(newDetail.rowId)) {
				ChecklistItem.insert(newDetail, database);
			} else {
				ChecklistItem oldDetail = originalDetails.get(newDetail.rowId);
				boolean hasChanges = false;
				if (newDetail == null && oldDetail != null) {
					hasChanges = true;
				} else if (newDetail != null) {
					// Whether content changed.
					if (oldDetail == null) {
						hasChanges = true;
					} else if ((!TextUtils.isEmpty(newDetail.title) || !TextUtils.isEmpty(oldDetail.title))
							&& (TextUtils.isEmpty(newDetail.title) || TextUtils.isEmpty(oldDetail.title))) {
						hasChanges = true;
					} else if (newDetail.title != null) {
						if (!newDetail.title.equals(oldDetail.title)
								|| newDetail.sortOrder != oldDetail.sortOrder
								|| newDetail.checked != oldDetail.checked) {
							hasChanges = true;
						} else {
							hasChanges = false;
						}
					} else {
						hasChanges = false;
					}
				} else {
					hasChanges = false;
				}
				if (hasChanges) {
					ChecklistItem.update(newDetail, newDetail.userId, database);
				}

				originalDetails.remove(newDetail.rowId);
			}
		}

		// What remains are original rows that nothing in the new list matched; each one is
		// deleted.
		Set<Long> set = originalDetails.keySet();
		for (Long key : set) {
			ChecklistItem item = originalDetails.get(key);
			ChecklistItem.remove(item, database);
		}
	}

	/**
	 * Compares tag lists by id. Equal sizes and every new id found among the original ids mean no
	 * change. For example, original [4,7] against new [7,4] is unchanged, while new [4,9] is a
	 * change.
	 */
	private static boolean attachmentsChanged(Note2 originalNote, Note2 newNote) {
		boolean attachmentChanged;
		List<Tag2> originalAttachments = originalNote.extras;
		List<Tag2> newExtras = newNote.extras;

		if (originalAttachments.isEmpty() && newExtras.isEmpty()) {
			attachmentChanged = false;
		} else if (originalAttachments.size() != newExtras.size()) {
			attachmentChanged = true;
		} else {
			Set<Long> attachmentIds = new HashSet<Long>();
			for (Tag2 attachment : originalAttachments) {
				attachmentIds.add(attachment.getId());
			}
			attachmentChanged = false;
			for (Tag2 newExtra : newExtras) {
				if (!attachmentIds.contains(newExtra.getId())) {
					attachmentChanged = true;
					break;
				}
			}
		}
		return attachmentChanged;
	}

	/**
	 * Runs the same id comparison on attachments by attachmentId, after handling null lists: both
	 * null is no change, and exactly one null is a change.
	 */
	private static boolean linksChanged(Note2 originalNote, Note2 newNote) {
		boolean attachChanged;
		List<Attachment2> originalAttachments = originalNote.attachments;
		List<Attachment2> newAttachments = newNote.attachments;

		if (originalAttachments == null && newAttachments == null) {
			attachChanged = false;
		} else if (originalAttachments == null || newAttachments == null) {
			attachChanged = true;
		} else if (originalAttachments.isEmpty() && newAttachments.isEmpty()) {
			attachChanged = false;
		} else if (originalAttachments.size() != newAttachments.size()) {
			attachChanged = true;
		} else {
			Set<Long> attachmentIds = new HashSet<Long>();
			for (Attachment2 attachment : originalAttachments) {
				attachmentIds.add(attachment.attachmentId);
			}
			attachChanged = false;
			for (Attachment2 newAttachment : newAttachments) {
				if (!attachmentIds.contains(newAttachment.attachmentId)) {
					attachChanged = true;
					break;
				}
			}
		}
		return attachChanged;
	}
	
	/**
	 * Stores a never-inserted note (reminderId -1000) in the given folder; any other note is left
	 * unwritten and false is returned. A checklist note's content is first rebuilt from its items,
	 * and hasAttach is set from whether any attachments exist.
	 */
	public final boolean saveNewNote(Note2 note, long folderId) {
		if (-1000L != note.reminderId) {
			return false;
		}
		if (note.isChecklist()) {
			note.content = Note2.joinChecklist(note.checklist);
		}
		note.folderId = folderId;
		note.hasAttach = note.attachments != null && !note.attachments.isEmpty();
		noteStore.saveNote(note);
		if (!note.extras.isEmpty()) {
			NoteTagStore tagStore = new NoteTagStore();
			tagStore.addNoteTags(note.noteId, note.extras);
		}
		return true;
	}
}
