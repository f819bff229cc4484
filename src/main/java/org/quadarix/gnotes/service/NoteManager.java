/*
 * Manages note rows and the checklist items, attachments, tags and reminders tied to them.
 * Deletion takes two paths. Server-backed notes go through Note2.markDeleted,
 * ChecklistItem.markNoteDeleted, Attachment2.deleteByNote and a tag delete. Other notes, and
 * trashNoteBySid, remove rows outright through removeNote. queryNotesByFilter builds a where
 * clause from pending deletes, lock state, tags or folder, and mergeNotes hands sync results to
 * NoteMergeTask inside one transaction.
 */
package org.quadarix.gnotes.service;

import android.database.Cursor;
import android.text.TextUtils;

import java.util.List;
import java.util.Map;
import java.util.Set;

import org.quadarix.gnotes.GNotesApplication;
import org.quadarix.gnotes.attachment.Attachment2;
import org.quadarix.gnotes.attachment.ChecklistItem;
import org.quadarix.gnotes.attachment.Folder2;
import org.quadarix.gnotes.attachment.Note2;
import org.quadarix.gnotes.dao.NoteTagDao;
import org.quadarix.gnotes.data.GNotesDatabaseHelper;
import org.quadarix.gnotes.data.NoteColumn;
import org.quadarix.gnotes.framework.model.list.NoteListRequest;
import org.quadarix.gnotes.lock.AppLock;
import org.quadarix.gnotes.reminder.ReminderHelper;
import org.quadarix.gnotes.sync.model.NoteMergeModel;
import org.quadarix.gnotes.undo.PendingDeletes;
import org.quadarix.gnotes.util.SqlClauseBuilder;

public final class NoteManager {

	private GNotesApplication app;

	private GNotesDatabaseHelper database;

	NoteMerger merger;

	/**
	 * Tag data access, used to delete note-to-tag links and to look up note ids by tag.
	 */
	private NoteTagDao cache;

	public NoteManager() {
		this.app = GNotesApplication.getInstance();
		this.database = app.getDatabase();
		this.merger = new NoteMerger();
		this.cache = new NoteTagDao();
	}

	public final Note2 getNoteBySid(String noteSid, long accountId) {
		return Note2.findByIdForUser(accountId, noteSid, database);
	}

    public final Note2 getNoteById(long reminderId, long accountId) {
        return Note2.findByReminder(reminderId, accountId, database);
    }

    /**
     * Returns true when a note with that sid is found and handled, and false for an empty sid or
     * no match. Server-backed notes get the account's login state passed to the attachment delete;
     * other notes are removed through removeNote. Any reminder is cancelled in both cases, with
     * its id narrowed to int.
     */
    public final boolean deleteNoteBySid(String noteSid, long userId) {
        if (!TextUtils.isEmpty(noteSid)) {
            Note2 note = Note2.findById(userId, noteSid, database);
            if (note != null) {
                if (note.isServerBacked()) {
                    boolean deleteAttachments = app.getAccount().isLoggedIn();
                    Attachment2.deleteByNote(noteSid, userId, deleteAttachments, database);
                    Note2.markDeleted(noteSid, userId, database);
                    ChecklistItem.markNoteDeleted(noteSid, userId, database);
                    cache.deleteNoteTag(noteSid, userId);
                } else {
                    removeNote(noteSid, userId);
                }

                if (note.hasReminder()) {
                    ReminderHelper.cancelReminder((int) note.reminderId);
                }

                return true;
            }
        }

        return false;
    }

	public final Map<String, Note2> getNotesBySids(Set<String> strings, long accountId) {
		return Note2.findBySids(strings, accountId, database);
	}

	public final Map<String, String> getNoteSidMap(Set<String> strings, long accountId) {
		return Note2.mapIdsBySid(strings, accountId, database);
	}

	/**
	 * Applies the note merge model to the local database in one transaction.
	 */
    public final void mergeNotes(NoteMergeModel noteMergeModel, long userId) {
        // The folder map is read before the transaction starts and covers the application's
        // current account, not the userId argument.
        Map<String, Folder2> folderMap = new FolderManager().getFolderMap(app.getAccountId());
        database.runInTransaction(new NoteMergeTask(this, noteMergeModel, userId, folderMap));
    }

	private Cursor queryNotes(long userId, String selection, String orderBy) {
		return Note2.queryCursor(userId, selection, null, orderBy, database);
	}

	public final void saveNote(Note2 note) {
		Note2.insert(note, database);
	}

    /**
     * A status of 2 is reset to 1 before Note2.updateStatusOnly runs; other status values are
     * written unchanged.
     */
    public final void updateNote(Note2 note) {
        if (note.status == 2) {
            note.status = 1;
        }

        Note2.updateStatusOnly(note, database);
    }

	/**
	 * Query notes by using sql selection which is built with pending delete ids, folder ids, display mode, identifier and etc.
	 * 
	 * @param request
	 * @return Cursor for the notes query request, or null when a tag has no notes
	 */
	public final Cursor queryNotesByFilter(NoteListRequest request) {
		Cursor cursor = null;
		StringBuilder whereBuilder = new StringBuilder();

		// Notes awaiting deletion are excluded, whatever the list type.
		Set<String> ids = PendingDeletes.getPending();
		SqlClauseBuilder.appendNotInStrings(whereBuilder, NoteColumn._id.getQualifiedName(), ids);

		if (request.getIdentifier().isAllNotes()) {
            AppLock.getInstance();
            // Folder ids from AppLock are excluded from both the all-notes list and the tag list.
            List<Long> unlockedFolderIds = AppLock.getUnlockedNoteIds();
			SqlClauseBuilder.appendNotInLongs(whereBuilder, NoteColumn.folder_id.getQualifiedName(),
					unlockedFolderIds);
		} else if (request.getIdentifier().isTrash()) {
			List<Long> subFolders = Folder2.queryFolderIds(request.getIdentifier().getFolderId(), database);
			SqlClauseBuilder.appendNotInLongs(whereBuilder, NoteColumn.folder_id.getQualifiedName(), subFolders);
		} else if (request.getIdentifier().isCategory()) {
            AppLock.getInstance();
            List<Long> unlockedFolderIds = AppLock.getUnlockedNoteIds();
			SqlClauseBuilder.appendNotInLongs(whereBuilder, NoteColumn.folder_id.getQualifiedName(),
					unlockedFolderIds);

			List<String> noteIds = cache.getNoteIds(request.getIdentifier().getFolderId(),
					request.getIdentifier().getSubId());
			// A tag with no notes returns null instead of a cursor, so callers must handle a null
			// result.
			if (noteIds.isEmpty()) {
				return null;
			}

			SqlClauseBuilder.appendInStrings(whereBuilder, NoteColumn._id.getQualifiedName(), noteIds);
		} else {
			// Plain folder lists add "and" only when an earlier clause exists, then match
			// folder_id against the identifier's list type.
			if (!TextUtils.isEmpty(whereBuilder.toString())) {
				whereBuilder.append(" and ");
			}
			whereBuilder.append(NoteColumn.folder_id.getQualifiedName()).append(" = ")
					.append(request.getIdentifier().getListType());
		}

		// An empty builder is passed as a null selection, which means no filter.
		if (whereBuilder.length() == 0) {
			cursor = this.queryNotes(request.getIdentifier().getFolderId(), null,
					SqlClauseBuilder.getOrderByClause(request.getDisplayMode()));
		} else {
			cursor = this.queryNotes(request.getIdentifier().getFolderId(), whereBuilder.toString(),
					SqlClauseBuilder.getOrderByClause(request.getDisplayMode()));
		}

		return cursor;
	}

	/**
	 * Looks up the note by its sid and removes it together with its checklist, attachments and tags.
	 * 
	 * @param oldNoteSId
	 */
	public final void trashNoteBySid(String oldNoteSId, long accountId) {
		Note2 note = Note2.findBySidForUser(oldNoteSId, accountId, app.getDatabase());
		if (note != null) {
			this.removeNote(note.noteId, accountId);
		}
	}

	/**
	 * Removes rows outright in this order: checklist items, attachments, the note, then its tag
	 * links.
	 */
	public final void removeNote(String oldNoteSId, long accountId) {
		ChecklistItem.deleteForNote(oldNoteSId, accountId, database);
		Attachment2.deleteAllByNote(oldNoteSId, accountId, database);
		Note2.deleteNoteById(oldNoteSId, accountId, database);
		cache.deleteNoteTag(oldNoteSId, accountId);
	}

	/**
	 * Each note goes through deleteNoteBySid with its own user id, so server-backed notes are soft
	 * deleted and their reminders cancelled.
	 */
	public final void deleteNotesInFolder(long accountId, long folderId) {
		List<Note2> enclosingNotes = Note2.findByFolder(accountId, folderId, database);
		for (Note2 note : enclosingNotes) {
			this.deleteNoteBySid(note.noteId, note.userId);
		}
	}

	/**
	 * Combines the tag store's active note ids with the folder id in one Note2.findUnsynced query.
	 */
	public final List<Note2> listNotesInFolder(long oldFolderId) {
		Set<String> tagIds = cache.getActiveNoteIds(oldFolderId);
		return Note2.findUnsynced(tagIds, oldFolderId, database);
	}
}
