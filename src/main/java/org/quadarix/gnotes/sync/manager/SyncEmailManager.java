/*
 * Synchronizes one account's notes with an IMAP mailbox, where each note is a mail message
 * identified by a numeric sid. doSyncGNotes runs an add, delete or update pass, or a full pass
 * that syncs folders, fetches remote messages and then pushes local changes. The listener's
 * notifyFetched callback routes each fetched message into notifyMessageFetched. That method
 * inserts or merges notes and queues stale messages in fetchNeedDeleteMessages, which
 * doFetchRemoteMessages deletes remotely once fetchMessages returns. startCheckpoint and
 * endCheckpoint track the lowest and highest sids seen; they are loaded from PreferenceStore and
 * saved back at the end of doSyncGNotes unless it throws or finds no user.
 */
package org.quadarix.gnotes.sync.manager;

import android.text.TextUtils;

import com.fsck.k9.c.a_2;
import com.fsck.k9.c.c_2;
import com.fsck.k9.c.n;
import com.fsck.k9.c.o;
import com.fsck.k9.c.c.l;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.quadarix.gnotes.GNotesApplication;
import org.quadarix.gnotes.analytics.AppLog;
import org.quadarix.gnotes.attachment.Attachment2;
import org.quadarix.gnotes.attachment.ChecklistItem;
import org.quadarix.gnotes.attachment.Folder2;
import org.quadarix.gnotes.attachment.Note2;
import org.quadarix.gnotes.attachment.User;
import org.quadarix.gnotes.constants.Constants;
import org.quadarix.gnotes.constants.FileConstants;
import org.quadarix.gnotes.preference.PreferenceStore;
import org.quadarix.gnotes.reminder.ReminderHelper;
import org.quadarix.gnotes.service.NoteManager;
import org.quadarix.gnotes.sync.MessageCompose;
import org.quadarix.gnotes.sync.client.ImapStoreClient;
import org.quadarix.gnotes.sync.exception.EmailSyncException;
import org.quadarix.gnotes.sync.model.SyncChangedModel;
import org.quadarix.gnotes.util.TextHelper;
import org.bitbucket.cowwoc.diffmatchpatch.DiffMatchPatch;

public class SyncEmailManager extends SyncManager {

	private final String TAG = SyncEmailManager.class.getSimpleName();

	private NoteManager mNoteService;

	private ImapStoreClient imapStoreClient;

	/**
	 * Lowest known remote sid, kept as a string and compared through TextHelper.parseInt.
	 */
	private String startCheckpoint;

	/**
	 * Highest known remote sid, compared the same way as startCheckpoint.
	 */
	private String endCheckpoint;

	/**
	 * Email of the signed-in account; when non-null it is wrapped in a_2 and passed to
	 * mailMessage.a for every composed outgoing message.
	 */
	private String loginUser;

	/**
	 * Messages to delete remotely after a fetch: recreated empty at the start of
	 * doFetchRemoteMessages, then filled by notifyMessageFetched; null until the first fetch.
	 */
	private List<l> fetchNeedDeleteMessages;

	private ImapStoreClient.SyncStatusChangeListener statusChangeListener = new SyncEmailManager$1(this);

	@Override
	public void instance(GNotesApplication application) {
		super.instance(application);
		mNoteService = new NoteManager();
		imapStoreClient = new ImapStoreClient();
		try {
			imapStoreClient.init();
			imapStoreClient.setSyncStatusChangedListener(this.statusChangeListener);
			loginUser = application.getAccount().getEmail();
			resetStartAndEndCheckpoint();
		} catch (c_2 e) {
			AppLog.error(TAG, e.getMessage(), e);
			throw new EmailSyncException(e.getLocalizedMessage()
					+ " Authenticate failed");
		}
	}

	/**
	 * Replaces both in-memory checkpoints with the stored ones, dropping unsaved moves; the client
	 * can also trigger this through onResetPoint.
	 */
	final void resetStartAndEndCheckpoint() {
		startCheckpoint = PreferenceStore.getInstance()
				.getAccountStartCheckpoint();
		endCheckpoint = PreferenceStore.getInstance().getAccountEndCheckpoint();
	}

	@Override
	public SyncChangedModel doSyncGNotes(long userId, int currentAccountId) {
		AppLog.logEmailSyncError("doSyncGNotes # syncMode = " + currentAccountId);
		long startTime = System.currentTimeMillis();
		try {
			// 2: add only, 4: delete only, 8: update only, anything else: full sync
			switch (currentAccountId) {
			case 2:
				doAddNotes();
				break;
			case 4:
				doDeleteNotes();
				break;
			case 8:
				doUpdateNotes();
				break;
			default:
				User currentUser = application.getAccount().getAccountById(userId);
				if (currentUser == null) {
					return SyncChangedModel.DEFAULT;
				}
				// Remote folders are saved locally first; notifyMessageFetched later resolves a
				// message's folderSid through Folder2.findBySyncId and uses folderId 0 when no row
				// matches.
				FolderSyncManager.getInstance().saveRemoteFoldersToLocal(currentUser);
				FolderSyncManager.getInstance().pushLocalFoldersToRemote(currentUser);
				doFetchRemoteMessages();
				doAddNotes();
				doDeleteNotes();
				doUpdateNotes();
				break;
			}

			// Checkpoint moves made during this pass by updateNotesStatus and assignmentPoint are
			// persisted only here; an exception skips this, and the next reset reloads the older
			// values.
			PreferenceStore.getInstance().setAccountStartCheckpoint(startCheckpoint);
			PreferenceStore.getInstance().setAccountEndCheckpoint(endCheckpoint);
			PreferenceStore.getInstance().setAccountSyncTime(new Date().getTime());
			return SyncChangedModel.DEFAULT;
		} catch (o e) {
			throw new EmailSyncException(e.getMessage());
		} finally {
			// Runs after success, early return and exceptions alike.
			imapStoreClient.closeFolders();
			if (AppLog.debugEnabled) {
				AppLog.logEmailSyncError("doSyncGNotes Finish # Cost Time = "
						+ (System.currentTimeMillis() - startTime) / 1000);
			}

		}

	}

	/**
	 * Compares remote message sids with local note sids. Remote messages without a local match are
	 * fetched, at most the last 24 in listing order. Local status-2 notes whose sid is gone
	 * remotely are trashed, and queued stale messages are deleted remotely. An o is logged and
	 * rethrown with a suffix.
	 */
	private void doFetchRemoteMessages() throws o {
		AppLog.logEmailSyncError("doFetchRemoteMessages() begin");
		fetchNeedDeleteMessages = new ArrayList<l>();
		List<n> fetchMessages = new ArrayList<n>();
		// Only notes that already have a sid can match a remote message.
		List<Note2> notes = Note2.queryForUser(application.getAccountId(),
				"Note.sid is not null", null,
				application.getDatabase());
		List<String> allNoteSids = new ArrayList<String>();
		List<String> remoteMessageSids = new ArrayList<String>();
		for (Note2 note : notes) {
			allNoteSids.add(note.sid);
		}
		try {
			n[] messages = imapStoreClient.getMessages();
			// A null or empty listing is retried once; a second empty result ends the method
			// without trashing or deleting anything.
			if (messages == null || messages.length == 0) {
				messages = imapStoreClient.getMessages();
				if (messages == null || messages.length == 0) {
					AppLog.logEmailSyncError("doFetchRemoteMessages() End");
					return;
				}
			}
			for (n m : messages) {
				remoteMessageSids.add(m.a());
				if (!allNoteSids.contains(m.a())) {
					fetchMessages.add(m);
				}
			}
			// fetch at most the last 24 new messages per sync
			if (fetchMessages.size() > 24) {
				// Example: 30 new messages keeps indices 6 to 29 and sets the more-unsynced flag;
				// 24 or fewer clears it.
				fetchMessages = fetchMessages.subList(
						(fetchMessages.size() - 24),
						fetchMessages.size());
				PreferenceStore.getInstance().setHasMoreUnsynced(true);
			} else {
				PreferenceStore.getInstance().setHasMoreUnsynced(false);
			}
			imapStoreClient.fetchMessages(fetchMessages
					.toArray(new n[fetchMessages.size()]));

			// Queried again after fetching, because notes stored by notifyMessageFetched during
			// the fetch get status 2.
			List<Note2> deletedNotes = Note2.queryForUser(application.getAccountId(),
					"Note._status=? and Note.sid is not null",
					new String[] { "2" },
					application.getDatabase());
			// allNoteSids now holds only the sids of status-2 notes.
			allNoteSids.clear();
			for (Note2 note : deletedNotes) {
				allNoteSids.add(note.sid);
			}

			// remoteMessageSids comes from the listing taken before the fetch, so only sids absent
			// from that listing cause trashing.
			for (String sid : allNoteSids) {
				if (!remoteMessageSids.contains(sid)) {
					mNoteService.trashNoteBySid(sid, application.getAccountId());
				}
			}
			// Built after fetchMessages so that entries queued while it ran are included.
			n[] needDeleteMessages = fetchNeedDeleteMessages
					.toArray(new n[fetchNeedDeleteMessages.size()]);
			if (needDeleteMessages.length > 0) {
				imapStoreClient.deleteNote(needDeleteMessages);
			}
		} catch (o e) {
			AppLog.error(TAG, "", e);
			throw new o(e.getLocalizedMessage()
					+ " FetchRemoteMessages error");
		}
		AppLog.logEmailSyncError("doFetchRemoteMessages() End");
	}

	/**
	 * Composes a message for each pending note and sends them in one createNotes call, using a
	 * currentTime taken before composing. c_2 is rethrown as a new c_2 whose message falls back to
	 * the cause's message when its own is empty. Other o errors gain a suffix.
	 */
	private void doAddNotes() throws o {
		AppLog.logEmailSyncError("doAddNotes() # begin");
		List<l> mailMessages = new ArrayList<l>();
		long currentTime = System.currentTimeMillis();
		List<Note2> addedNotes = Note2.findPending(application.getAccountId(),
				application.getDatabase());
		if (addedNotes.isEmpty()) {
			AppLog.logEmailSyncError("doAddNotes() # no changes");
		} else {
			try {
				for (Note2 note : addedNotes) {
					if (AppLog.debugEnabled) {
						AppLog.logEmailSyncError("doAddNotes() # " + note);
					}
					l mailMessage = MessageCompose.messageFromNotes(
							note, application);
					if (this.loginUser != null) {
						mailMessage.a(
								new a_2(this.loginUser, (byte) 0));
					}
					mailMessages.add(mailMessage);
				}
				if (mailMessages.size() > 0) {
					imapStoreClient.createNotes(currentTime, mailMessages);
				}
			} catch (c_2 e) {
				Throwable cause = e.getCause();
				String msg = e.getMessage();
				if (TextUtils.isEmpty(msg) && cause != null) {
					msg = cause.getMessage();
				}
				c_2 me = new c_2(msg);
				throw me;
			} catch (o e) {
				AppLog.error(TAG, " ", e);
				throw new o(e.getLocalizedMessage()
						+ " Add notes to remote error");
			}
			AppLog.logEmailSyncError("doAddNotes() # End");
		}
	}

	/**
	 * Sends deletes for trashed notes that were synced before. Notes are removed locally only
	 * after deleteNote returns, so a throwing remote delete leaves them for the next run.
	 */
	private void doDeleteNotes() throws o {
		AppLog.logEmailSyncError("doDeleteNotes() # begin");
		List<l> mailMessages = new ArrayList<l>();
		List<Note2> deletedNotes = Note2.findTrashedSynced(application.getAccountId(),
				application.getDatabase());
		if (deletedNotes.isEmpty()) {
			AppLog.logEmailSyncError("doDeleteNotes() # no changes");
		} else {
			try {
				for (Note2 note : deletedNotes) {
					if (AppLog.debugEnabled) {
						AppLog.logEmailSyncError("doDeleteNotes() # " + note);
					}
					l mailMessage = MessageCompose
							.messageFromDeletedNotes(note);
					if (this.loginUser != null) {
						mailMessage.a(new a_2(this.loginUser, (byte) 0));
					}
					mailMessages.add(mailMessage);
				}
				n[] messages = mailMessages
						.toArray(new n[mailMessages.size()]);
				if (messages.length > 0) {
					imapStoreClient.deleteNote(messages);
					for (Note2 note : deletedNotes) {
						mNoteService.removeNote(note.noteId, note.userId);
					}
				}
			} catch (c_2 e) {
				Throwable cause = e.getCause();
				String msg = e.getMessage();
				if (TextUtils.isEmpty(msg) && cause != null) {
					msg = cause.getMessage();
				}
				c_2 me = new c_2(msg);
				throw me;
			} catch (o e) {
				AppLog.error(TAG, " ", e);
				throw new o(e.getLocalizedMessage()
						+ " Delete remote notes error");
			}
			AppLog.logEmailSyncError("doDeleteNotes() # End");
		}
	}

	/**
	 * Works like doAddNotes but over Note2.findSyncedNotes and sends the messages through
	 * updateNotes; an empty result only logs and skips the remote call.
	 */
	private void doUpdateNotes() throws o {
		AppLog.logEmailSyncError("doUpdateNotes() # Begin");
		List<l> mailMessages = new ArrayList<l>();
		long currentTime = System.currentTimeMillis();
		List<Note2> updatedNotes = Note2.findSyncedNotes(application.getAccountId(),
				application.getDatabase());
		if (updatedNotes.isEmpty()) {
			AppLog.logEmailSyncError("doUpdateNotes() # no changes");
		} else {
			try {
				for (Note2 note : updatedNotes) {
					if (AppLog.debugEnabled) {
						AppLog.logEmailSyncError("doUpdateNotes() # " + note);
					}
					l mailMessage = MessageCompose.messageFromNotes(
							note, application);
					if (this.loginUser != null) {
						mailMessage.a(
								new a_2(this.loginUser, (byte) 0));
					}
					mailMessages.add(mailMessage);

				}
				if (mailMessages.size() > 0) {
					imapStoreClient.updateNotes(currentTime, mailMessages);
				}
			} catch (c_2 e) {
				Throwable cause = e.getCause();
				String msg = e.getMessage();
				if (TextUtils.isEmpty(msg) && cause != null) {
					msg = cause.getMessage();
				}
				c_2 me = new c_2(msg);
				throw me;
			} catch (o e) {
				AppLog.error(TAG, " ", e);
				throw new o(e.getLocalizedMessage()
						+ " Update remote notes error");
			}
			AppLog.logEmailSyncError("doUpdateNotes() # End");
		}
	}

	/**
	 * Stores sid on the note found by noteId and sets its status. The status is the given one when
	 * timeModified is -1 or not older than modifiedTime, otherwise 1; e.g. timeModified 1000
	 * against modifiedTime 1500 gives 1. The checkpoints are then widened. Does nothing when no
	 * note matches.
	 */
	synchronized final void updateNotesStatus(long timeModified, String sid,
			String noteId, int status) {
		Note2 local_note = Note2.findNoteById(application.getAccountId(), noteId,
				application.getDatabase());
		if (local_note != null) {
			local_note.sid = sid;
			if (timeModified == -1
					|| timeModified >= local_note.modifiedTime) {
				Note2.updateStatus(local_note, application.getAccountId(),
						application.getDatabase(), status);
			} else {
				// the note was changed locally after the synced version
				Note2.updateStatus(local_note, application.getAccountId(),
						application.getDatabase(), 1);
			}
			// At most one bound moves per call: with start 10 and end 20, sid 25 sets end, sid 5
			// sets start, and sid 15 changes neither. Unlike assignmentPoint, a start of "0" gets
			// no special case here.
			if (TextHelper.parseInt(sid) < TextHelper.parseInt(startCheckpoint)) {
				startCheckpoint = sid;
			} else if (TextHelper.parseInt(sid) > TextHelper.parseInt(endCheckpoint)) {
				endCheckpoint = sid;
			}
		}
	}

	/**
	 * Acts only during a sync and only when no local note has the message's sid. If noteId matches
	 * a local note, a remote sid not above the local sid marks the remote message for deletion. A
	 * higher sid merges the remote content into the local note, saves it with status 2 and queues
	 * the old local message. Otherwise the note is inserted. Kept notes then get checklist items,
	 * attachments, a reminder and status 2.
	 */
	final synchronized void notifyMessageFetched(n message)
			throws o {
		if (isSynchronizing()) {
			Note2 note_exist = Note2.findBySid(application.getAccountId(), message
					.a(), application.getDatabase());
			if (note_exist == null) {
				try {
					Note2 note_from_remote = MessageCompose
							.notesFromMessage(message);
					boolean needDelete = false;
					long folderId = 0;
					// The text "null" in any letter case counts as a missing folder sid, leaving
					// folderId 0.
					if (!TextUtils.isEmpty(note_from_remote.folderSid)
							&& !"null".equals(note_from_remote.folderSid
									.toLowerCase())) {
						Folder2 folder = Folder2.findBySyncId(
								note_from_remote.folderSid, application.getAccountId(),
								application.getDatabase());
						if (folder != null) {
							folderId = folder.rowId;
						}
					}
					note_from_remote.userId = application.getAccountId();
					note_from_remote.folderId = folderId;
					Note2 local_note = null;
					if (note_from_remote.noteId != null) {
						local_note = Note2.findById(application.getAccountId(),
								note_from_remote.noteId, application.getDatabase());
					}
					if (note_from_remote.noteId != null && local_note != null) {
						l deleteBySid = new l();
						// Example: with local sid 40, remote sid 35 keeps the local note and
						// queues message 35; remote sid 50 merges and queues the old message 40.
						if (!TextUtils.isEmpty(local_note.sid)
								&& TextHelper
										.parseInt(note_from_remote.sid) <= TextHelper
										.parseInt(local_note.sid)) {
							needDelete = true;
							deleteBySid.a(note_from_remote.sid);
							deleteBySid.e(note_from_remote.noteId);
						} else {
							DiffMatchPatch tm = new DiffMatchPatch();
							// Patches from the base (contentOld, or content when that is empty) to
							// the remote text are applied to the current local content; index 0 of
							// patchApply's result is the patched text.
							note_from_remote.content = String.valueOf(tm.patchApply(tm
									.patchMake(TextUtils.isEmpty(local_note.contentOld) ? local_note.content
											: local_note.contentOld,
											note_from_remote.content),
											local_note.content)[0]);
							deleteBySid.a(local_note.sid);
							deleteBySid.e(local_note.noteId);
							Note2.updateFull(note_from_remote, application.getAccountId(),
									application.getDatabase(), 2);
							if (AppLog.debugEnabled) {
								AppLog.logEmailSyncError("UpdateNote2LocalByRemote # "
										+ note_from_remote.toString());
							}
						}
						// Nothing is queued when the local note has no sid or both sids parse
						// equal.
						if (!TextUtils.isEmpty(local_note.sid)
								&& TextHelper.parseInt(note_from_remote.sid) != TextHelper
										.parseInt(local_note.sid)) {
							fetchNeedDeleteMessages.add(deleteBySid);
						}
					} else {
						note_from_remote = Note2.insert(note_from_remote,
								application.getDatabase());
						if (AppLog.debugEnabled) {
							AppLog.logEmailSyncError("InsertNote2LocalByRemote # "
									+ note_from_remote.toString());
						}
					}
					// A stale remote copy skips all local rewriting below.
					if (!needDelete) {
						List<ChecklistItem> checklist = null;
						// The note's existing items go through markNoteDeleted before the parsed
						// ones are inserted with status 2 and sort orders 0, 1, 2 in text order.
						ChecklistItem.markNoteDeleted(note_from_remote.noteId,
								application.getAccountId(), application.getDatabase());
						switch (note_from_remote.kind) {
						case CHECKLIST:
							checklist = ChecklistItem.parseText(note_from_remote.content);
							int idx = 0;
							for (ChecklistItem ci : checklist) {
								ci.noteId = note_from_remote.noteId;
								ci.sortOrder = idx++;
								ci.userId = note_from_remote.userId;
								ci.status = 2;
								ChecklistItem.insertWithStatus(ci, application.getDatabase());
								if (AppLog.debugEnabled) {
									AppLog.logEmailSyncError("InsertCheckItemByRemote # "
											+ ci.toString());
								}
							}
							break;

						default:
							break;
						}
					}

					if (!needDelete) {
					// The note directory and attachment rows are cleared before attachments are
					// reloaded from the message; a failed directory delete is only logged and
					// processing continues.
					File noteDirByNoteID = FileConstants.AppFiles
							.getNoteDirByNoteId(note_from_remote.noteId);
					if (noteDirByNoteID.exists()) {
						try {
							org.apache.commons.io.FileUtils.deleteDirectory(noteDirByNoteID);
						} catch (IOException e) {
							AppLog.error(TAG + " clean note dir", e.toString(), e);
						}
					}
					Attachment2.deleteAllByNote(note_from_remote.noteId,
							application.getAccountId(), application.getDatabase());
					ArrayList<Attachment2> readAttachments = MessageCompose
							.loadAttachment(note_from_remote.noteId, message, 0);
					if (ReminderHelper.isValidReminderTime(note_from_remote.reminderTime)) {
						ReminderHelper reminderHelper = new ReminderHelper(
								application.getBaseContext());
						reminderHelper.setReminder(
								note_from_remote.reminderId,
								note_from_remote.reminderTime,
								note_from_remote.repeatFlag);
					}
					// timeModified -1 forces status 2 whatever the note's modifiedTime is, and
					// widens the checkpoints.
					updateNotesStatus(-1, note_from_remote.sid,
							note_from_remote.noteId, 2);
					for (Attachment2 attachment : readAttachments) {
						attachment.noteId = note_from_remote.noteId;
						attachment.userId = note_from_remote.userId;
						attachment.updateUpDownState();
						Attachment2.insert(attachment, application.getDatabase());
						if (AppLog.debugEnabled) {
							AppLog.logEmailSyncError("InsertAttachmentByRemote # "
									+ attachment.toString());
						}
					}
					}

					// Runs even when needDelete is set, so a discarded message's sid still moves
					// the checkpoints.
					refreshSyncingViews();
					assignmentPoint(note_from_remote.sid);
				} catch (o e) {
					AppLog.error(TAG, " ", e);
					throw new o(e.getLocalizedMessage());
				}
			}
		}
	}

	/**
	 * Widens the checkpoint range to include sid and treats a start of "0" as unset; e.g. start
	 * "0", end "0", sid "12" sets both to "12". If parsing throws NumberFormatException, both stay
	 * unchanged.
	 */
	private void assignmentPoint(String sid) {
		try {
			int currSid = TextHelper.parseInt(sid);
			if (currSid < TextHelper.parseInt(startCheckpoint)
					|| TextUtils.equals(startCheckpoint, "0")) {
				startCheckpoint = sid;
			}
			if (currSid > TextHelper.parseInt(endCheckpoint)) {
				endCheckpoint = sid;
			}
		} catch (NumberFormatException e) {
			// non-numeric sid: checkpoints stay as they are
		}

	}
}
