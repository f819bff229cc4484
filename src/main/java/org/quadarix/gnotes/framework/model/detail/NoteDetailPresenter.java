/*
 * Holds the note being shown or edited and the folder list it belongs to, loading or creating that
 * note from a saved Bundle, a share or edit Intent, or an Activity's intent. Each entry point sets
 * currentNote and makes originalNote a copy of it; createDetailInfo passes that pair to NoteSaver
 * and replaces the copy only after a save or update is reported. getDetailDelegate rebuilds the
 * items list that getAttachmentList returns: content or checklist rows first, then image
 * attachments, then other files. Text goes through SpannableFormatter, with restoreText applied
 * before saving and extractContacts applied after saving and when items are built.
 */
package org.quadarix.gnotes.framework.model.detail;

import android.app.Activity;
import android.content.ContentUris;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import org.quadarix.gnotes.GNotesApplication;
import org.quadarix.gnotes.GNotesSingleNotesWidgetConfiguration;
import org.quadarix.gnotes.analytics.AppLog;
import org.quadarix.gnotes.attachment.Attachment2;
import org.quadarix.gnotes.attachment.ChecklistItem;
import org.quadarix.gnotes.attachment.Folder2;
import org.quadarix.gnotes.attachment.Note2;
import org.quadarix.gnotes.attachment.Tag2;
import org.quadarix.gnotes.constants.Constants;
import org.quadarix.gnotes.constants.Constants.Kind;
import org.quadarix.gnotes.contact.ShareIntentHandler;
import org.quadarix.gnotes.contact.SpannableFormatter;
import org.quadarix.gnotes.framework.model.detail.item.AttachFileItem;
import org.quadarix.gnotes.framework.model.detail.item.AttachImageItem;
import org.quadarix.gnotes.framework.model.detail.item.ContentItem;
import org.quadarix.gnotes.framework.model.detail.item.DetailItem;
import org.quadarix.gnotes.framework.model.list.NoteListIdentifier;
import org.quadarix.gnotes.helper.NoteSaver;
import org.quadarix.gnotes.send.ShareData;
import org.quadarix.gnotes.service.AttachmentManager;
import org.quadarix.gnotes.service.FolderManager;
import org.quadarix.gnotes.service.NoteDetailBuilder;
import org.quadarix.gnotes.service.NoteManager;
import org.quadarix.gnotes.service.NoteMerger;
import org.quadarix.gnotes.service.NoteTagStore;
import org.quadarix.gnotes.util.AttachmentDateComparator;
import org.quadarix.gnotes.util.AttachmentUtils;
import org.quadarix.gnotes.util.TextHelper;

public class NoteDetailPresenter implements DetailModel {

	private static final String TAG = NoteDetailPresenter.class.getSimpleName();

	/**
	 * currentNote is edited in place, while originalNote is a separate copy passed alongside it to
	 * NoteSaver.saveNote.
	 */
	private Note2 currentNote;
	private Note2 originalNote;

	/**
	 * Folder the note belongs to here; restoreState and discardChanges copy its folder id back
	 * onto currentNote.
	 */
	private DetailNoteList noteList;

	private List<DetailItem> items = new ArrayList<DetailItem>();

	/**
	 * fromWidget is set only by handleEditIntent when the intent has appWidgetId, and widgetId
	 * becomes -1 if that extra cannot be read as an int, which createDetailInfo treats as no
	 * widget.
	 */
	private boolean fromWidget = false;
	private int widgetId;

	/**
	 * Set to true by handleEditIntent and reset by the next hasUnsavedChanges call, so only the
	 * first caller after an edit intent sees true.
	 */
	private AtomicBoolean pendingReload = new AtomicBoolean(false);

	/**
	 * Set only when handleShareIntent finds the note, and returned by getNoteContent.
	 */
	private String searchQuery = null;

	private GNotesApplication app;
	private FolderManager noteLoader;
	private NoteManager noteDao;
	private AttachmentManager attachmentDao;
	private NoteMerger checklistDao;
	private NoteSaver detailHelper;

	public NoteDetailPresenter() {
		this.app = GNotesApplication.getInstance();

		this.noteLoader = new FolderManager();
		this.noteDao = new NoteManager();
		this.attachmentDao = new AttachmentManager();
		this.checklistDao = new NoteMerger();

		this.detailHelper = new NoteSaver();
	}

	@Override
	public boolean restoreState(Bundle savedInstanceState) {
		// Bundle.getLong yields 0 when the key is absent; if no note matches, a new one of the
		// saved kind is made, and Kind.valueOf throws if notes_kind is missing or not a Kind name.
		long noteId = savedInstanceState.getLong("notesId");
		this.noteList = savedInstanceState.getParcelable("state_note_list");
		this.currentNote = noteDao.getNoteById(noteId, app.getAccountId());

		if (this.currentNote == null) {
			Constants.Kind kind = Kind.valueOf(savedInstanceState
					.getString("notes_kind"));

			this.currentNote = createNote(this.noteList, kind);
			this.originalNote = this.currentNote.copy();
		} else {
			// The copy is taken before the folder fields change, so originalNote keeps the stored
			// folder while currentNote takes the restored list's folder.
			this.originalNote = this.currentNote.copy();
			this.currentNote.folderId = noteList.getFolderId();
			this.currentNote.folderSid = noteList.getContent();
		}
		return true;
	}

	@Override
	public boolean handleShareIntent(Intent intent) {
		boolean handled = false;
		Uri data = intent.getData();
		if (data != null) {
			Note2 note = null;
			long noteId = 0;
			// parseId throws when the URI's last segment is not a number, and the intent is then
			// logged and reported as not handled.
			try {
				noteId = ContentUris.parseId(data);
			} catch (Exception e) {
				AppLog.error(TAG, e.getMessage() + intent.toString());
				return handled;
			}
			note = noteDao.getNoteById(noteId, app.getAccountId());
			if (note != null) {
				// If the note's folder is not found, the list falls back to the all-notes folder.
				Folder2 folder = noteLoader.getFolderByIds(note.folderId, note.userId);
				if (folder == null) {
					folder = FolderManager.createAllNotesFolder();
				}
				this.noteList = new DetailNoteList();
				this.noteList.setTitle(folder.name);
				// The list's note id holds the folder's user id, which createNote later copies
				// into note.userId.
				this.noteList.setNoteId(folder.userId);
				this.noteList.setFolderId(folder.rowId);
				this.noteList.setContent(folder.sid);

				this.currentNote = note;
				this.originalNote = this.currentNote.copy();
				this.searchQuery = intent.getStringExtra("user_query");
				handled = true;
			} else if (intent.hasExtra("appWidgetId")) {
				// this direction from widget
				handleEditIntent(intent);
				handled = true;
			}
		}
		return handled;
	}

	@Override
	public boolean handleEditIntent(Intent intent) {
		Constants.Kind kind = Kind.getKind(intent.getStringExtra("notes_kind"));
		this.noteList = buildNoteList(intent);
		this.currentNote = createNote(this.noteList, kind);
		this.originalNote = this.currentNote.copy();

		// this direction from widget
		if (intent.hasExtra("appWidgetId")) {
			// The default of -1 keeps createDetailInfo from binding a widget when the extra is not
			// an int.
			this.widgetId = intent.getIntExtra("appWidgetId", -1);
			this.fromWidget = true;
		}

		// mark detail info should be reload
		this.pendingReload.set(true);
		return true;
	}

	/**
	 * Without an identifier the folder is looked up by account id; a special list is looked up by
	 * folder id and any other list by list type, and a category list also stores its sub id as the
	 * revision, which createNote uses to look up a tag.
	 */
	private DetailNoteList buildNoteList(Intent intent) {
		NoteListIdentifier identifier = intent.getParcelableExtra("note_list_identifier");
		Folder2 folder;
		if (identifier == null) {
			folder = noteLoader.getFolderOrDefault(app.getAccountId());
			return new DetailNoteList(folder);
		}

		if (identifier.isSpecial()) {
			folder = noteLoader.getFolderOrDefault(identifier.getFolderId());
		} else {
			folder = noteLoader.getFolderForId(identifier.getListType());
		}

		DetailNoteList list = new DetailNoteList(folder);
		if (identifier.isCategory()) {
			list.setRevision(identifier.getSubId());
		}
		return list;
	}

	/**
	 * Builds an empty note in the list's folder, with reminderId set to -1000, the value
	 * isEditable checks; if the tag store returns a tag for the list's note id and revision, that
	 * tag is added to the note's extras.
	 */
	private static Note2 createNote(DetailNoteList list, Constants.Kind kind) {
		Note2 note = new Note2();
		note.reminderId = -1000;
		note.folderId = list.getFolderId();
		note.folderName = list.getTitle();
		note.userId = list.getNoteId();
		note.content = "";
		note.kind = kind;

		NoteTagStore tagStore = new NoteTagStore();
		Tag2 tag = tagStore.getTag(list.getNoteId(), list.getRevision());
		if (tag != null) {
			note.extras.add(tag);
		}
		return note;
	}

	@Override
	public boolean tryHandleActivity(Activity activity) {
		this.noteList = buildNoteList(activity.getIntent());

		// create a new note
		this.currentNote = new ShareIntentHandler(activity).buildFromIntent(activity.getIntent(), noteList.getFolderId());
		// originalNote's content is cleared, so the baseline holds no content while currentNote
		// holds the shared text.
		this.originalNote = this.currentNote.copy();
		this.originalNote.content = "";
		return true;
	}

	@Override
	public Note2 createNoteInfo() {
		return currentNote;
	}

	@Override
	public boolean isEditable() {
		// True only for notes whose reminderId is -1000, which every note made by createNote has.
		return this.currentNote != null && this.currentNote.reminderId == -1000;
	}

	@Override
	public ActionResult createDetailInfo(boolean stopLoading, boolean isSaveClick) {
		ActionResult result = new ActionResult();
		// Status 2 only marks the result as deleted; nothing is saved and the widget is not bound.
		if (currentNote.status == 2) {
			result.markDeleted();
		} else {
			// When stopLoading is false nothing is saved, and only the widget binding below runs.
			if (stopLoading) {
				// Spans are turned back into plain stored text before saving, and prepareContent
				// runs extractContacts again afterwards.
				currentNote.content = SpannableFormatter.getInstance()
						.restoreText(currentNote.content);

				for (ChecklistItem item : currentNote.checklist) {
					item.title = SpannableFormatter.getInstance().restoreText(item.title);
				}

				result = detailHelper.saveNote(originalNote, currentNote, isSaveClick);
				// The baseline moves only after a save or update, so a failed save is tried again
				// next time.
				if (result.isSaved() || result.isUpdated()) {
					this.originalNote = currentNote.copy();
				}
				prepareContent();
			}

			// handle widget attach this note
			if (this.fromWidget && widgetId != -1) {
				// Runs whenever status is not 2, even when stopLoading is false, and stores the
				// note id under the key note_id_ followed by widgetId.
				GNotesSingleNotesWidgetConfiguration.saveNoteId(GNotesApplication.getInstance(),
						"note_id_" + widgetId, this.currentNote.noteId
								+ "");
			}
		}
		return result;
	}

	@Override
	public void save() {
		// The baseline moves only when saveNewNote reports success.
		boolean success = detailHelper.saveNewNote(currentNote, noteList.getFolderId());
		if (success) {
			originalNote = currentNote.copy();
		}
	}

	@Override
	public long getFolderId() {
		// Returns reminderTime, the same field that setFolderId writes.
		return this.currentNote.reminderTime;
	}

	@Override
	public void reload() {
		// Replaces the attachment list from storage; hasAttach is only ever set to true here and
		// is never cleared.
		List<Attachment2> attachList = attachmentDao.findAttachmentsByPath(currentNote.noteId,
				app.getAccountId());
		currentNote.attachments = attachList;
		if (attachList.size() > 0) {
			currentNote.hasAttach = true;
		}
	}

	@Override
	public ShareData getSendHelper() {
		ShareData sendHelper = new ShareData();
		sendHelper.setNote(currentNote);

		// Attachments are queried again for sharing instead of being taken from
		// currentNote.attachments.
		List<Attachment2> attachList = attachmentDao.findAttachmentsOfNote(currentNote.noteId,
				app.getAccountId());
		sendHelper.setAttachments(attachList);
		return sendHelper;
	}

	@Override
	public DetailModel getDetailDelegate() {
		// Clearing first stops repeated calls from duplicating rows, and this is the same list
		// instance that getAttachmentList returns.
		items.clear();
		prepareContent();

		if (currentNote.kind == Kind.CHECKLIST) {
			items.addAll(NoteDetailBuilder.buildDetails(currentNote));
		} else {
			items.add(new ContentItem(currentNote.content));
		}

		List<Attachment2> photosList = new ArrayList<Attachment2>();
		List<Attachment2> others = new ArrayList<Attachment2>();

		// This sorts currentNote.attachments in place, and splitting into groups afterwards keeps
		// that date order within the photo group and within the file group.
		Collections.sort(currentNote.attachments, new AttachmentDateComparator());

		for (Attachment2 attachment : currentNote.attachments) {
			switch (attachment.fileType) {
			case PHOTO:
			case PAINT:
			case HAND_WRITE:
				photosList.add(attachment);
				break;
			default:
				// put other types of attachments to the end of the list
				others.add(attachment);
				break;
			}
		}
		for (Attachment2 attachment : photosList) {
			items.add(new AttachImageItem(attachment));
		}
		for (Attachment2 attachment : others) {
			items.add(new AttachFileItem(attachment));
		}
		return this;
	}

	@Override
	public List<DetailItem> getAttachmentList() {
		return this.items;
	}

	@Override
	public void deleteAttachment(Attachment2 attachment) {
		// An attachment with no etag is deleted outright, while one with an etag is only marked
		// deleted; either way the note's attachments are reloaded, but items is not rebuilt until
		// getDetailDelegate runs again.
		if (TextUtils.isEmpty(attachment.etag)) {
			// delete local only attachment
			Attachment2.deleteById(attachment.attachmentId, app.getDatabase());
		} else {
			// mark as deleted
			Attachment2.markDeleted(attachment.attachmentId, app.getAccountId(),
					app.getDatabase());
		}
		AttachmentUtils.loadAttachments(currentNote);
	}

	@Override
	public boolean isSupportedType(int position) {
		// Removes the checklist entry at position when it is in range and returns whether it did,
		// so a position of 3 on a three-item list changes nothing and returns false.
		boolean supported = false;
		Note2 note = this.currentNote;
		if (position >= 0 && position < note.checklist.size()) {
			supported = true;
			note.checklist.remove(position);
		}
		return supported;
	}

	@Override
	public void updateField(int position, String charSequence) {
		List<ChecklistItem> checklist = this.currentNote.checklist;
		// An out-of-range position is ignored without signalling.
		if (position >= 0 && position < checklist.size()) {
			ChecklistItem item = checklist.get(position);
			item.title = charSequence;
		}
	}

	@Override
	public List<org.quadarix.gnotes.framework.model.detail.item.ChecklistItem> queryDetailItems(int currentItem,
			String details, boolean isFocus) {
		List<org.quadarix.gnotes.framework.model.detail.item.ChecklistItem> items = new ArrayList<org.quadarix.gnotes.framework.model.detail.item.ChecklistItem>();
		// Each line becomes an entry inserted at currentItem plus its line index, so "a\nb" at 2
		// inserts at 2 and 3; String.split drops trailing empty strings, so a trailing newline
		// adds no entry.
		String[] result = details.split("\n");

		for (int i = 0, len = result.length; i < len; i++) {
			ChecklistItem detail = NoteDetailBuilder.insertDetail(currentItem + i,
					result[i], isFocus, currentNote);
			items.add(new org.quadarix.gnotes.framework.model.detail.item.ChecklistItem(detail));
		}
		return items;
	}

	@Override
	public void discardChanges() {
		// Joins checklist entries back into content, resets the folder to the list's, recomputes
		// hasAttach from the attachment list, and copies content into contentOld for notes that
		// are not server-backed.
		if (currentNote.isChecklist()) {
			currentNote.content = Note2.joinChecklist(currentNote.checklist);
		}
		currentNote.folderId = noteList.getFolderId();
		currentNote.hasAttach = currentNote.attachments != null && currentNote.attachments.size() > 0;
		if (!currentNote.isServerBacked()) {
			currentNote.contentOld = currentNote.content;
		}
	}

	@Override
	public void setKind(Kind kind) {
		// Content is split on newlines into one entry per line: the first gets rowId -1 and
		// sortOrder -1, and later ones get temporary ids from NoteMerger and sortOrder 0; empty
		// content gives an empty checklist.
		if (kind == Kind.CHECKLIST) {
			Note2 note = this.currentNote;
			note.kind = Kind.CHECKLIST;

			ArrayList<ChecklistItem> result = new ArrayList<ChecklistItem>();
			String str = note.content;
			if (!TextUtils.isEmpty(str)) {
				String[] items = str.split("\n");
				for (int i = 0, len = items.length; i < len; i++) {
					if (TextUtils.isEmpty(items[i])) {
						items[i] = "";
					}
					ChecklistItem entity = new ChecklistItem();
					boolean first = i == 0;
					entity.rowId = first ? -1 : NoteMerger.nextTempId();
					entity.sortOrder = first ? -1 : 0;
					entity.noteId = note.noteId;
					entity.title = items[i];
					result.add(entity);
				}
			}
			note.checklist = result;
		} else {
			// For any other kind, calls NoteMerger.deleteNote for this note and user, then
			// rebuilds content from the checklist entries.
			checklistDao.deleteNote(currentNote.noteId, currentNote.userId);
			NoteDetailBuilder.syncContentFromDetails(currentNote);
		}
	}

	@Override
	public void setFolderId(long folderId) {
		this.currentNote.reminderTime = folderId;
	}

	@Override
	public boolean hasUnsavedChanges() {
		boolean flag = this.pendingReload.get();
		this.pendingReload.set(false);
		return flag;
	}

	@Override
	public int getEditMode() {
		// Counts words in the plain text, taken from the checklist entries via toPlainText or else
		// from content, after spans are restored.
		String content = currentNote.isChecklist() ? ChecklistItem.toPlainText(currentNote.checklist)
				: currentNote.content;

		CharSequence raw = SpannableFormatter.getInstance().restoreText(content);
		return TextHelper.countWords(raw.toString());
	}

	@Override
	public boolean handleViewIntent(Intent intent) {
		// True only for a non-null intent with from_note_list set to true.
		return intent != null && intent.getBooleanExtra("from_note_list", false);
	}

	@Override
	public void saveNoteInfo(Folder2 folder) {
		// Moves currentNote and the list to the given folder, leaving originalNote unchanged.
		this.noteList.copyFrom(folder);
		this.currentNote.folderId = folder.rowId;
		this.currentNote.folderSid = folder.sid;
	}

	@Override
	public String getNoteContent() {
		return this.searchQuery;
	}

	@Override
	public DetailNoteList getNoteList() {
		return this.noteList;
	}

	/**
	 * Runs extractContacts in place over content and every checklist title; it is called after
	 * each save and at the start of getDetailDelegate.
	 */
	private void prepareContent() {
		currentNote.content = SpannableFormatter.getInstance().extractContacts(currentNote.content);

		for (ChecklistItem item : currentNote.checklist) {
			item.title = SpannableFormatter.getInstance().extractContacts(item.title);
		}
	}

}
