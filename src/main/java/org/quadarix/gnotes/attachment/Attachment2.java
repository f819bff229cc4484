/*
 * Models one row of the "attachment" table and holds the static SQLite helpers that create, read,
 * update and delete those rows for notes and sync. Most readers go through query2, which maps
 * every column onto an Attachment2. Both query2 and listByNoteSorted pass stored paths through
 * resolvePath to put the external-storage prefix back. insert and updateForUser strip that prefix
 * with stripStoragePrefix before storing. Sync state lives in the _deleted, _status and up_down
 * columns, which different methods set to different fixed values. Several helpers mutate the
 * passed object, for example by setting attachmentId after an insert. Hard deletes remove the row
 * first and then call deleteFileIfUnused, which removes the file only when no other row still
 * names its path.
 */
package org.quadarix.gnotes.attachment;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;
import android.text.TextUtils;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.quadarix.gnotes.GNotesApplication;
import org.quadarix.gnotes.constants.Constants.FileType;
import org.quadarix.gnotes.constants.Constants.SyncFile;
import org.quadarix.gnotes.constants.FileConstants.AppFiles;
import org.quadarix.gnotes.data.AttachmentColumn;
import org.quadarix.gnotes.data.GNotesDatabaseHelper;
import org.quadarix.gnotes.data.TableDef;
import org.quadarix.gnotes.sync.attachment.model.DownloadResponse;
import org.quadarix.gnotes.sync.attachment.model.UploadResponse;
import org.quadarix.gnotes.util.EmailAddressUtils;
import org.quadarix.gnotes.util.SqlClauseBuilder;
import org.quadarix.gnotes.util.TextHelper;

/**
 * Fields such as sid, etag, status, deleted, createdTime and modifiedTime are not declared here;
 * they are inherited from the superclass and read and written by the helpers below.
 */
public final class Attachment2 extends SyncMetadata implements Serializable {

	/**
	 * The table name "attachment" is also written as a literal in the raw SQL and db.query calls
	 * below, so a rename has to change both places.
	 */
	public static final TableDef table = new TableDef(
            "attachment", AttachmentColumn.values(),
            AttachmentColumn.modified_time, AttachmentColumn.created_time);

    /**
     * Expands to "_id=? and user_id=?". Every caller must pass the arguments in that order: the
     * attachment id first, then the user id.
     */
    private static String keySelection = new StringBuilder()
        .append(AttachmentColumn._id.name())
        .append("=?")
        .append(" and ")
        .append(AttachmentColumn.user_id.name())
        .append("=?")
        .toString();

	/**
	 * Mirrors the _id column. insert and insertSynced set it from the value returned by insertRow.
	 */
	public long attachmentId;

	public String noteId;

	public String description;

	public FileType fileType;

	public String localPath;

	public long size;

	public String fileName;

	/**
	 * Stored in the spath column. It is written by insertSynced, updateMetadata and applyUpload,
	 * but not by insert or updateForUser.
	 */
	public String serverPath;
	
	/**
	 * No method here reads this from or writes it to the database. It is only carried by the copy
	 * constructor and shown by toString.
	 */
	public String noteSid;

	public long userId;

	/**
	 * When this is still 0 at insert time, insert stores 4 instead. insertSynced stores it
	 * unchanged.
	 */
	public int upDownState = 0;

	public Attachment2() {
	}

	/**
	 * Copies only the fields declared in this class. Inherited values such as sid, etag, status,
	 * deleted and the timestamps keep their defaults in the copy.
	 */
	public Attachment2(Attachment2 att) {
		this.attachmentId = att.attachmentId;
		this.noteId = att.noteId;
		this.description = att.description;
		this.fileType = att.fileType;
		this.localPath = att.localPath;
		this.size = att.size;
		this.fileName = att.fileName;
		this.serverPath = att.serverPath;
		this.noteSid = att.noteSid;
		this.userId = att.userId;
		this.upDownState = att.upDownState;
	}

    /**
     * True only when all three checks hold. Example: a logged-in user's VIDEO larger than
     * SyncFile.FILE_UPLOAD_MAX_SIZE is blocked. The same file is not blocked when logged out, and
     * a PHOTO of any size is never blocked.
     */
    public final boolean isUploadBlocked() {
        return !isImageType() && GNotesApplication.getInstance().getAccount().isLoggedIn() &&
                size > SyncFile.FILE_UPLOAD_MAX_SIZE;
    }
    
    /**
     * Picks 3 or 4 from isUploadBlocked. updateEtag later skips rows whose up_down is 3 when it
     * resets the rest to 4.
     */
    public final void updateUpDownState() {
        upDownState = isUploadBlocked() ? 3
            : 4;
    }
    
    /**
	 * Photo, paint and handwriting attachments.
	 */
	public final boolean isImageType() {
		// Uses reference comparison against each constant, so a null fileType simply yields false
		// instead of throwing.
		return FileType.PHOTO == fileType || FileType.PAINT == fileType
				|| FileType.HAND_WRITE == fileType;
	}

	/**
	 * Counts the user's rows whose _deleted is 0. The userId is a long, so appending it straight
	 * into the SQL always yields a plain number.
	 */
	public static int countByUser(final long userId,
			GNotesDatabaseHelper dbHelper) {
		Cursor cursor = null;
		final String sql = new StringBuilder()
				.append("select count(*) from ")
				.append("attachment")
				.append(" where ")
				.append(AttachmentColumn._deleted.name())
				.append(" = 0 and ")
				.append(AttachmentColumn.user_id.name())
				.append(" = ")
				.append(userId)
				.toString();
		try {
			cursor = dbHelper.getWritableDatabase().rawQuery(sql, null);
			// count(*) always returns exactly one row, so the first row can be read without
			// checking moveToFirst's result.
			cursor.moveToFirst();
			return cursor.getInt(0);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
	}

	/**
	 * Mutates and returns the passed object: it may get a new sid and always gets the new
	 * attachmentId. fileType must be non-null because its name() is stored.
	 */
	public static Attachment2 insert(final Attachment2 attachment,
			GNotesDatabaseHelper dbHelper) {
		ContentValues values = new ContentValues();
		
		// A sid that EmailAddressUtils does not accept as an object id is replaced with a fresh
		// one before the row is written.
		if (EmailAddressUtils.isNotObjectId(attachment.sid)) {
			attachment.sid = EmailAddressUtils.newId();
		}
		values.put(AttachmentColumn.sId.name(), attachment.sid);
		values.put(AttachmentColumn.note_id.name(), attachment.noteId);
		values.put(AttachmentColumn.description.name(), attachment.description);
		values.put(AttachmentColumn.file_type.name(), attachment.fileType.name());
		// Stored without the external-storage prefix. query2 restores it through resolvePath, so
		// the in-memory path and the stored path can differ.
		values.put(AttachmentColumn.local_path.name(),
				stripStoragePrefix(attachment.localPath));
		values.put(AttachmentColumn.file_name.name(), attachment.fileName);
		values.put(AttachmentColumn.size.name(), attachment.size);
		values.put(AttachmentColumn._deleted.name(), attachment.deleted);
		values.put(AttachmentColumn.user_id.name(), attachment.userId);
		values.put(AttachmentColumn.up_down.name(),
				attachment.upDownState == 0 ? 4 : attachment.upDownState);
		// Times that are zero or negative are left out of the ContentValues, so the insert does
		// not set those columns.
		if (attachment.createdTime > 0) {
			values.put(AttachmentColumn.created_time.name(),
					attachment.createdTime);
		}
		if (attachment.modifiedTime > 0) {
			values.put(AttachmentColumn.modified_time.name(),
					attachment.modifiedTime);
		}
		// New rows always start with _status 0, whatever status the object carries.
		values.put(AttachmentColumn._status.name(), 0);
		attachment.attachmentId = table.insertRow(values, dbHelper);
		return attachment;
	}

	/**
	 * Returns the path relative to external storage when it starts with that directory. Example:
	 * with storage at /storage/emulated/0, the path /storage/emulated/0/.GNotes/a.jpg becomes
	 * /.GNotes/a.jpg. Null, empty and other paths are returned unchanged.
	 */
	public static String stripStoragePrefix(String localPath) {
		String syncManagerPrefix = "" + Environment.getExternalStorageDirectory();
		if (!TextUtils.isEmpty(localPath)) {
			if (!localPath.startsWith(syncManagerPrefix)) {
				return localPath;
			} else if (localPath.length() < syncManagerPrefix.length()) {
				return localPath;
			} else {
				return localPath.substring(syncManagerPrefix.length(), localPath.length());
			}
		}
		return localPath;
	}

    /**
     * Callers supply a where clause and its arguments. When orderBy is null, rows come back
     * newest-modified first. The result is never null and is an empty list when nothing matches.
     */
    public static List<Attachment2> query2(String selection,
            String[] selectionArgs, String orderBy,
            GNotesDatabaseHelper dbHelper) {
        Cursor cursor = null;
        List<Attachment2> attachments = new ArrayList<Attachment2>();
        try {
            cursor = table
                    .queryOrdered(
                            selection,
                            selectionArgs,
                            orderBy == null ? AttachmentColumn.modified_time
                                    .name() + " desc" : orderBy, dbHelper);
            // On an empty cursor moveToFirst fails and isAfterLast is already true, so the loop
            // body never runs.
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                Attachment2 attachment = new Attachment2();
                attachment.attachmentId = cursor.getLong(cursor
                        .getColumnIndex(AttachmentColumn._id.name()));
                attachment.sid = cursor.getString(cursor
                        .getColumnIndex(AttachmentColumn.sId.name()));
                attachment.noteId = cursor.getString(cursor
                        .getColumnIndex(AttachmentColumn.note_id.name()));
                attachment.description = cursor.getString(cursor
                        .getColumnIndex(AttachmentColumn.description.name()));
                // The file_type column must hold the exact name of a FileType constant; otherwise
                // valueOf throws and the whole query fails.
                attachment.fileType = FileType.valueOf(cursor
                        .getString(cursor
                                .getColumnIndex(AttachmentColumn.file_type
                                        .name())));
                attachment.size = cursor.getLong(cursor
                        .getColumnIndex(AttachmentColumn.size.name()));
                attachment.fileName = cursor.getString(cursor
                        .getColumnIndex(AttachmentColumn.file_name.name()));
                // Turns a prefix-stripped stored path back into a usable path. Empty or null
                // column values become "", never null.
                attachment.localPath = resolvePath(cursor.getString(cursor
                        .getColumnIndex(AttachmentColumn.local_path.name())));
                attachment.modifiedTime = cursor.getLong(cursor
                        .getColumnIndex(AttachmentColumn.modified_time.name()));
                attachment.createdTime = cursor.getLong(cursor
                        .getColumnIndex(AttachmentColumn.created_time.name()));
                attachment.status = cursor.getInt(cursor
                        .getColumnIndex(AttachmentColumn._status.name()));
                attachment.deleted = cursor.getInt(cursor
                        .getColumnIndex(AttachmentColumn._deleted
                                .name()));
                attachment.serverPath = cursor.getString(cursor
                        .getColumnIndex(AttachmentColumn.spath.name()));
                attachment.etag = cursor.getString(cursor
                        .getColumnIndex(AttachmentColumn.etag.name()));
                attachment.upDownState = cursor.getInt(cursor
                        .getColumnIndex(AttachmentColumn.up_down.name()));
                attachment.userId = cursor.getLong(cursor
                        .getColumnIndex(AttachmentColumn.user_id.name()));
                attachments.add(attachment);
                cursor.moveToNext();
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return attachments;
    }

	/**
	 * The row is matched by the userId argument, but the user_id column is rewritten from
	 * attachment.userId, so the two can differ. sid is written only when non-null. Timestamps,
	 * spath and etag are not touched.
	 */
	public static boolean updateForUser(final Attachment2 attachment,
			long userId, GNotesDatabaseHelper dbHelper) {
		ContentValues values = new ContentValues();
		values.put(AttachmentColumn.note_id.name(), attachment.noteId);
		if (attachment.sid != null) {
			values.put(AttachmentColumn.sId.name(), attachment.sid);
		}
		values.put(AttachmentColumn.description.name(), attachment.description);
		values.put(AttachmentColumn.file_type.name(), attachment.fileType.name());
		values.put(AttachmentColumn.local_path.name(),
				stripStoragePrefix(attachment.localPath));
		values.put(AttachmentColumn.size.name(), attachment.size);
		values.put(AttachmentColumn.file_name.name(), attachment.fileName);
		values.put(AttachmentColumn._deleted.name(), attachment.deleted);
		values.put(AttachmentColumn.user_id.name(), attachment.userId);
		values.put(AttachmentColumn.up_down.name(), attachment.upDownState);
		values.put(AttachmentColumn._status.name(), attachment.status);

		// The arguments follow keySelection's order: the attachment's own id, then the userId
		// parameter.
		String[] selectionArgs = new String[]{"" + attachment.attachmentId,
				String.valueOf(userId)};

		return table.updateRows(values, keySelection, selectionArgs, dbHelper) > 0;
	}

	/**
	 * Moves every attachment of oldNoteId onto newNoteId. Each moved row gets its own new sid,
	 * _status 0, up_down 4 and the given user id. The rows are matched by note id alone, whatever
	 * their user or deleted state. Returns false when either id is empty or no row changed.
	 */
	public static boolean insertPlaceholder(String newNoteId, String oldNoteId,
			long userId, GNotesDatabaseHelper dbHelper) {
		if (TextHelper.isAnyEmpty(new String[] { newNoteId, oldNoteId })) {
			return false;
		}
		ContentValues values = new ContentValues();
		values.put(AttachmentColumn.note_id.name(), newNoteId);
		values.put(AttachmentColumn._status.name(), 0);
		values.put(AttachmentColumn.user_id.name(), userId);
		int up_down = 4;
		values.put(AttachmentColumn.up_down.name(), up_down);
		String selection = AttachmentColumn.note_id.name() + "=?";
		String[] selectionArgs = new String[] { oldNoteId };
		// Ids are collected first and the cursor is closed before any update, so the updates never
		// run while the query cursor is still open.
		List<Long> ids = new ArrayList<Long>();
		Cursor cursor = null;
		try {
			cursor = table.queryOrdered(selection, selectionArgs,
					AttachmentColumn._id.name(), dbHelper);
			while (cursor.moveToNext()) {
				ids.add(cursor.getLong(cursor.getColumnIndex(AttachmentColumn._id.name())));
			}
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		int c = 0;
		for (Long id : ids) {
			// The same ContentValues is reused, and put replaces the previous sid. Each row
			// therefore gets its own new sid rather than sharing one.
			values.put(AttachmentColumn.sId.name(), EmailAddressUtils.newId());
			c += table.updateRowsRaw(values, AttachmentColumn._id.name() + "=?",
					new String[] { String.valueOf(id) }, dbHelper);
		}
		return c > 0;
	}

	/**
	 * Writes straight to the "attachment" table through getWritableDatabase and skips the TableDef
	 * helpers. It sets _status to 1 along with the new description.
	 */
	public static boolean updateDescription(final long attachmentId,
			long userId, String description, GNotesDatabaseHelper dbHelper) {
		ContentValues values = new ContentValues();
		values.put(AttachmentColumn.description.name(), description);
		values.put(AttachmentColumn._status.name(), 1);
		String[] selectionArgs = new String[] {
				String.valueOf(attachmentId), String.valueOf(userId) };
		int rowAffected = dbHelper.getWritableDatabase().update(
				"attachment", values, keySelection, selectionArgs);
		return rowAffected > 0;
	}

	/**
	 * Runs a ChecklistCallback for the attachment inside dbHelper's transaction. The value
	 * returned is false in every case.
	 */
	public static boolean enqueueTask(final Attachment2 attachment,
			GNotesDatabaseHelper dbHelper) {
		dbHelper.runInTransaction(new ChecklistCallback(attachment));
		return false;
	}

	/**
	 * String.replace swaps every occurrence of the cleaned old path inside att.localPath, not just
	 * a leading one. The result is stored as is, without stripStoragePrefix. att.localPath must be
	 * non-null.
	 */
	public static boolean replaceLocalPathPrefix(final Attachment2 att,
			String newLocalPath, String oldLocalPath, GNotesDatabaseHelper dbHelper) {
		ContentValues values = new ContentValues();
		String newLocalPathFormat = att.localPath.replace(
				TextHelper.removeEmailDecorations(oldLocalPath),
				TextHelper.removeEmailDecorations(newLocalPath));
		values.put(AttachmentColumn.local_path.name(), newLocalPathFormat);
		String[] selectionArgs = new String[] { att.attachmentId + "",
				att.userId + "" };

		return table.updateRowsRaw(values, keySelection, selectionArgs, dbHelper) > 0;
	}

	/**
	 * Matches only rows whose _deleted is 0 and does not filter by user. Returns null when no row
	 * matches; if several match, the most recently modified one wins.
	 */
	public static Attachment2 findById(long attachmentId,
			GNotesDatabaseHelper dbHelper) {
		List<Attachment2> attachments = query2(
				AttachmentColumn._id.name() + "=? and "
						+ AttachmentColumn._deleted.name() + " =?",
				new String[] { String.valueOf(attachmentId), "0" }, null,
				dbHelper);
		return attachments.size() > 0 ? attachments.get(0) : null;
	}

	/**
	 * Loads non-deleted rows of one note for one user, newest-modified first. An empty noteId
	 * short-circuits to an empty list without querying.
	 */
	public static List<Attachment2> listByNote(String noteId, long userId,
			GNotesDatabaseHelper dbHelper) {
		if (TextHelper.isAnyEmpty(new String[] { noteId })) {
			return new ArrayList<Attachment2>();
		}
		return query2(
				AttachmentColumn.note_id.name() + "=? and "
						+ AttachmentColumn._deleted.name() + " = ? and "
						+ AttachmentColumn.user_id.name() + "=?", new String[] { noteId,
						"0", String.valueOf(userId) }, null, dbHelper);
	}

	/**
	 * Same filter as listByNote, further limited to rows whose file_type equals the string form of
	 * FileType.PHOTO.
	 */
	public static List<Attachment2> listPhotosByNote(String noteId, long userId,
			GNotesDatabaseHelper dbHelper) {
		if (TextHelper.isAnyEmpty(new String[] { noteId })) {
			return new ArrayList<Attachment2>();
		}
		return query2(
				AttachmentColumn.note_id.name() + "=? and "
						+ AttachmentColumn.file_type.name() + "=? and "
						+ AttachmentColumn._deleted.name() + " = 0 and "
						+ AttachmentColumn.user_id.name() + "=?", new String[] { noteId,
						FileType.PHOTO + "", String.valueOf(userId) }, null,
				dbHelper);
	}

	/**
	 * Uses the same filter as listByNote but with the deleted check written inline.
	 * deleteAllByNote relies on it to choose which rows to hard-delete.
	 */
	public static List<Attachment2> listActiveByNote(String noteId, long userId,
			GNotesDatabaseHelper dbHelper) {
		if (TextHelper.isAnyEmpty(new String[] { noteId })) {
			return new ArrayList<Attachment2>();
		}
		return query2(
				AttachmentColumn.note_id.name() + "=? and "
						+ AttachmentColumn._deleted + " = 0 and "
						+ AttachmentColumn.user_id.name() + "=?", new String[] { noteId,
						String.valueOf(userId) }, null, dbHelper);
	}

	/**
	 * Same rows as listActiveByNote. deleteByNote uses this list to decide what to soft- or
	 * hard-delete.
	 */
	public static List<Attachment2> listByNoteId(String noteId, long userId,
			GNotesDatabaseHelper dbHelper) {
		if (TextHelper.isAnyEmpty(new String[] { noteId })) {
			return new ArrayList<Attachment2>();
		}
		return query2(
				AttachmentColumn.note_id + "=? and " + AttachmentColumn._deleted
						+ " = 0 and " + AttachmentColumn.user_id.name() + "=?",
				new String[] { noteId, String.valueOf(userId) }, null, dbHelper);
	}

	/**
	 * Orders a note's live attachments by type, then newest created first, using a computed
	 * attFileType_order column. Example: a VOICE added today sorts after a PHOTO added last week,
	 * because PHOTO ranks 0 and VOICE ranks 4. Only the pulled columns are copied into each
	 * object, so fields such as sid, description, size and fileName stay at their defaults.
	 */
	public static List<Attachment2> listByNoteSorted(String noteId,
			long userId, GNotesDatabaseHelper dbHelper) {
		if (TextHelper.isAnyEmpty(new String[] { noteId })) {
			return new ArrayList<Attachment2>();
		}
		String[] columnsToPull = new String[] {
				AttachmentColumn._id.name(),
				AttachmentColumn.note_id.name(),
				AttachmentColumn.user_id.name(),
				AttachmentColumn.local_path.name(),
				AttachmentColumn.modified_time.name(),
				AttachmentColumn.created_time.name(),
				AttachmentColumn._deleted.name(),
				AttachmentColumn.up_down.name(),
				AttachmentColumn.file_type.name(),
				"CASE " + "WHEN " + "attachment" + "."
						+ AttachmentColumn.file_type.name() + " ='"
						+ FileType.PHOTO + "'" + " THEN 0 " + "WHEN "
						+ "attachment" + "."
						+ AttachmentColumn.file_type.name() + " ='"
						+ FileType.VIDEO + "'" + " THEN 1 " + "WHEN "
						+ "attachment" + "."
						+ AttachmentColumn.file_type.name() + " ='"
						+ FileType.PAINT + "'" + " THEN 2 " + "WHEN "
						+ "attachment" + "."
						+ AttachmentColumn.file_type.name() + " ='"
						+ FileType.HAND_WRITE + "'" + " THEN 3 " + "WHEN "
						+ "attachment" + "."
						+ AttachmentColumn.file_type.name() + " ='"
						+ FileType.VOICE + "'" + " THEN 4 " + "WHEN "
						+ "attachment" + "."
						+ AttachmentColumn.file_type.name() + " ='"
						+ FileType.OTHER + "'" + " THEN 5 " + "ELSE 6"
						+ " END AS attFileType_order" };

		String selection = AttachmentColumn.note_id + "=? and "
				+ AttachmentColumn._deleted + " = 0 and "
				+ AttachmentColumn.user_id.name() + "=?";
		String[] selectionArgs = new String[] { noteId,
				String.valueOf(userId) };

		Cursor cursor = null;
		List<Attachment2> attachments = new ArrayList<Attachment2>();
		try {
			SQLiteDatabase db = dbHelper.getWritableDatabase();
			cursor = db.query("attachment", columnsToPull,
					selection, selectionArgs, null, null, "attFileType_order"
							+ ", "
							+ AttachmentColumn.created_time.name() + " DESC");

			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				Attachment2 attachment = new Attachment2();
				attachment.attachmentId = cursor.getLong(cursor
						.getColumnIndex(AttachmentColumn._id.name()));
				attachment.noteId = cursor.getString(cursor
						.getColumnIndex(AttachmentColumn.note_id.name()));
				attachment.fileType = FileType.valueOf(cursor
						.getString(cursor
								.getColumnIndex(AttachmentColumn.file_type
										.name())));
				attachment.localPath = resolvePath(cursor.getString(cursor
						.getColumnIndex(AttachmentColumn.local_path.name())));
				attachment.modifiedTime = cursor.getLong(cursor
						.getColumnIndex(AttachmentColumn.modified_time.name()));
				attachment.deleted = cursor
						.getInt(cursor
								.getColumnIndex(AttachmentColumn._deleted
										.name()));
				attachment.upDownState = cursor
						.getInt(cursor
								.getColumnIndex(AttachmentColumn.up_down.name()));
				attachment.userId = cursor.getLong(cursor.getColumnIndex(AttachmentColumn.user_id.name()));
				attachments.add(attachment);
				cursor.moveToNext();
			}
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}

		return attachments;
	}

	/**
	 * Soft-deletes a row by setting _deleted to 2 and _status to 1, after removing HandWriteImage
	 * data for handwriting attachments. The lookup ignores user, but the update matches user
	 * through keySelection. Returns true even when the row was not found.
	 */
	public static boolean markDeleted(long attachmentId, long userId,
			GNotesDatabaseHelper dbHelper) {
		Attachment2 attachment = findById(attachmentId, dbHelper);
		if (attachment != null) {
			if (attachment.fileType == FileType.HAND_WRITE) {
				HandWriteImage.deleteByAttachId(attachmentId, dbHelper);
			}
			ContentValues values = new ContentValues();
			values.put(AttachmentColumn._deleted.name(), 2);
			values.put(AttachmentColumn._status.name(), 1);
			String[] selectionArgs = new String[] {
					String.valueOf(attachmentId), String.valueOf(userId) };
			table.updateRows(values, keySelection, selectionArgs, dbHelper);
		}
		return true;
	}

	/**
	 * With temp set, each live row of the note is soft-deleted with _deleted 1 and _status 1.
	 * Otherwise each row is hard-deleted through deleteById, which may also remove its file.
	 */
	public static void deleteByNote(String noteId, long userId, boolean temp,
			GNotesDatabaseHelper dbHelper) {
		List<Attachment2> attachments = listByNoteId(noteId, userId, dbHelper);
		for (Attachment2 attachment : attachments) {
			if (temp) {
				long attachmentId = attachment.attachmentId;
				// Re-reads the row by id so the handwriting check uses the current stored file
				// type.
				Attachment2 current = findById(attachmentId, dbHelper);
				if (current != null) {
					if (current.fileType == FileType.HAND_WRITE) {
						HandWriteImage.deleteByAttachId(attachmentId, dbHelper);
					}
					ContentValues values = new ContentValues();
					values.put(AttachmentColumn._deleted.name(), 1);
					values.put(AttachmentColumn._status.name(), 1);
					String[] selectionArgs = new String[] {
							String.valueOf(attachmentId), String.valueOf(userId) };
					table.updateRows(values, keySelection, selectionArgs, dbHelper);
				}
			} else {
				deleteById(attachment.attachmentId, dbHelper);
			}
		}
	}

	/**
	 * Hard-deletes every row, for any user, that is marked deleted and either has _status 2 or has
	 * no etag. The first argument "2" binds to _status and the second, "0", to the _deleted
	 * comparison.
	 */
	public static void syncPending(GNotesDatabaseHelper dbHelper) {
		List<Attachment2> pendingDeleted = query2(
				"("
						+ AttachmentColumn._status.name()
						+ "=? or "
						+ AttachmentColumn.etag.name()
						+ " is null) and "
						+ AttachmentColumn._deleted
								.name() + "<>?",
				new String[] { String.valueOf(2), "0" }, null, dbHelper);
		for (Attachment2 attachment : pendingDeleted) {
			deleteAttachment(attachment, dbHelper);
		}
	}

	/**
	 * Does nothing for null. The row is deleted before deleteFileIfUnused runs, so this row no
	 * longer counts as a reference to its own file.
	 */
	public static void deleteAttachment(Attachment2 attachment,
			GNotesDatabaseHelper dbHelper) {
		if (attachment != null) {
			if (attachment.fileType == FileType.HAND_WRITE) {
				HandWriteImage.deleteByAttachId(attachment.attachmentId,
						dbHelper);
			}
			table.deleteByColumns(AttachmentColumn._id, "" + attachment.attachmentId,
					AttachmentColumn.user_id, attachment.userId, dbHelper);
			deleteFileIfUnused(attachment.localPath, dbHelper);
		}
	}

	/**
	 * Looks the row up by id with no _deleted filter, unlike findById, so soft-deleted rows can
	 * also be removed.
	 */
	public static void deleteById(long attachmentId, GNotesDatabaseHelper dbHelper) {
		List<Attachment2> attachments = query2(AttachmentColumn._id.name()
				+ "=?", new String[] { String.valueOf(attachmentId) }, null,
				dbHelper);
		deleteAttachment((attachments.size() > 0 ? attachments.get(0) : null),
				dbHelper);
	}

	/**
	 * Hard-deletes each non-deleted attachment of the note for the user, one deleteById call at a
	 * time.
	 */
	public static void deleteAllByNote(String noteId, long userId,
			GNotesDatabaseHelper dbHelper) {
		List<Attachment2> attachments = listActiveByNote(noteId, userId, dbHelper);
		for (Attachment2 attachment : attachments) {
			deleteById(attachment.attachmentId, dbHelper);
		}
	}

	/**
	 * Counts rows from any user, deleted or not, whose stored local_path equals the
	 * prefix-stripped path. Returns true only when that count is zero.
	 */
	private static boolean isUnreferencedPath(String localPath, GNotesDatabaseHelper dbHelper) {
		boolean referenced = true;
		String localPathSelection = AttachmentColumn.local_path.name()
				+ " =?";
		String[] localPathSelectionArgs = { stripStoragePrefix(localPath) };
		Cursor localPathCursor = null;
		try {
			localPathCursor = table
					.queryOrdered(
							localPathSelection,
							localPathSelectionArgs,
							AttachmentColumn.modified_time.name() + " desc", dbHelper);
			referenced = (localPathCursor.getCount() > 0);
		} finally {
			if (localPathCursor != null) {
				localPathCursor.close();
			}
		}
		return !referenced;
	}

	/**
	 * Deletes the file only when three checks pass: it exists, its parent directory path starts
	 * with the app's GNOTES_DIR path, and no row still stores that path. Returns whether
	 * File.delete succeeded. localPath must not be null, since it is passed to new File.
	 */
	public static boolean deleteFileIfUnused(String localPath, GNotesDatabaseHelper dbHelper) {
		String gnotesDirPath = AppFiles.GNOTES_DIR.getAbsolutePath();
		boolean deleted = false;
		File file = new File(localPath);
		if (file.exists()
				&& file.getParentFile().getAbsolutePath()
						.startsWith(gnotesDirPath)
				&& isUnreferencedPath(localPath, dbHelper)) {
			deleted = file.delete();
		}
		return deleted;
	}

	/**
	 * Empty or null input yields "". Paths beginning with /.GNotes/ always get the storage prefix.
	 * Any other path gets the prefix only when the prefixed path is an existing regular file.
	 * Example: /DCIM/x.jpg becomes /storage/emulated/0/DCIM/x.jpg if that file exists; otherwise
	 * it is returned unchanged.
	 */
	private static String resolvePath(String path) {
		String prefix = Environment.getExternalStorageDirectory().toString();
		String ret = null;
		if (!TextUtils.isEmpty(path)) {
			if (path.startsWith("/.GNotes/")) {
				ret = prefix + path;
			} else {
				File file = new File(prefix + path);
				if (file.exists() && file.isFile()) {
					ret = prefix + path;
				} else {
					ret = path;
				}
			}
		} else {
			ret = "";
		}
		return ret;
	}

	/**
	 * Moves every row whose user_id is 0 to newUserId. Returns true when at least one row was
	 * changed.
	 */
	public static boolean reassignUser(final long newUserId,
			GNotesDatabaseHelper dbHelper) {
		ContentValues values = new ContentValues();
		values.put(AttachmentColumn.user_id.name(), newUserId);
		String modifyUserIdFrom = AttachmentColumn.user_id.name() + " =? ";
		String[] localPathSelectionArgs = { "0" };
		return table.updateRowsRaw(values, modifyUserIdFrom, localPathSelectionArgs, dbHelper) > 0;
	}

	/**
	 * Finds a live row of the user with oldSid, taking the most recently modified one if several
	 * match. It gives that row a new sid, _status 0 and up_down 4. The update matches _id alone.
	 * Returns false for an empty oldSid or when no row matches.
	 */
	public static boolean refreshSid(final String oldSid,
			final long userId, GNotesDatabaseHelper dbHelper) {
		Attachment2 attachment = null;
		if (!TextHelper.isAnyEmpty(new String[] { oldSid })) {
			List<Attachment2> attachments = query2(
					AttachmentColumn.sId.name() + "=? "
							+ "and " + AttachmentColumn._deleted.name()
							+ " = 0 and " + AttachmentColumn.user_id.name() + "=?",
					new String[] { oldSid, String.valueOf(userId) }, null, dbHelper);
			if (attachments.size() > 0) {
				attachment = attachments.get(0);
			}
		}
		boolean refreshed = false;
		if (attachment != null) {
			ContentValues values = new ContentValues();
			values.put(AttachmentColumn.sId.name(), EmailAddressUtils.newId());
			values.put(AttachmentColumn._status.name(), 0);
			values.put(AttachmentColumn.up_down.name(), 4);
			String modifyUserIdFrom = AttachmentColumn._id.name() + "=?";
			String[] localPathSelectionArgs = { attachment.attachmentId + "" };
			refreshed = table.updateRowsRaw(values, modifyUserIdFrom,
					localPathSelectionArgs, dbHelper) > 0;
		}
		return refreshed;
	}

	/**
	 * Stores rawFile exactly as given, without stripping the storage prefix, on the row matched by
	 * id and user.
	 */
	public static boolean updateLocalPath(Attachment2 attachment2,
			String rawFile, GNotesDatabaseHelper dbHelper) {
		ContentValues values = new ContentValues();
		values.put(AttachmentColumn.local_path.name(), rawFile);
		String[] selectionArgs = new String[] {
				attachment2.attachmentId + "", attachment2.userId + "" };
		return table.updateRows(values, keySelection, selectionArgs, dbHelper) > 0;
	}

	/**
	 * Unlike insert, keeps the given sid and stores spath and etag. It forces _status to 2 and
	 * writes up_down unchanged. local_path and _deleted are not set here.
	 */
	public static Attachment2 insertSynced(final Attachment2 attachment,
			GNotesDatabaseHelper dbHelper) {
		ContentValues values = new ContentValues();

		values.put(AttachmentColumn.sId.name(), attachment.sid);
		values.put(AttachmentColumn.note_id.name(), attachment.noteId);
		values.put(AttachmentColumn.description.name(), attachment.description);
		values.put(AttachmentColumn.file_type.name(), attachment.fileType.name());
		values.put(AttachmentColumn.file_name.name(), attachment.fileName);
		values.put(AttachmentColumn.size.name(), attachment.size);

		values.put(AttachmentColumn.user_id.name(), attachment.userId);
		if (attachment.modifiedTime > 0) {
			values.put(AttachmentColumn.modified_time.name(),
					attachment.modifiedTime);
		}
		if (attachment.createdTime > 0) {
			values.put(AttachmentColumn.created_time.name(),
					attachment.createdTime);
		}
		values.put(AttachmentColumn.spath.name(), attachment.serverPath);
		values.put(AttachmentColumn.etag.name(), attachment.etag);
		values.put(AttachmentColumn._status.name(), 2);

		values.put(AttachmentColumn.up_down.name(), attachment.upDownState);

		attachment.attachmentId = table.insertRow(values, dbHelper);

		return attachment;
	}

	/**
	 * Changes up_down only on rows whose current value is 1, so calls on rows in any other state
	 * update nothing and return false. The user is not checked.
	 */
	public static boolean updateUpDownState(final long attachmentId,
			int upDownState, GNotesDatabaseHelper dbHelper) {
		ContentValues values = new ContentValues();
		values.put(AttachmentColumn.up_down.name(), upDownState);
		String selection = AttachmentColumn._id.name() + "=?" + " and "
				+ AttachmentColumn.up_down.name() + " = ?";
		String[] selectionArgs = new String[] {
				String.valueOf(attachmentId), "1" };
		return table.updateRowsRaw(values, selection, selectionArgs, dbHelper) > 0;
	}

	/**
	 * Selects the user's live rows with _status 2 and the given up_down value that are either
	 * image types or smaller than FILE_UPLOAD_MAX_SIZE. Example: a VIDEO exactly at that size is
	 * excluded, though isUploadBlocked, which uses >, would not block it.
	 */
	public static List<Attachment2> listPendingDownload(long userId,
			int upDownState, GNotesDatabaseHelper dbHelper) {
		return query2(
				AttachmentColumn.user_id.name()
						+ " =? "
						+ "and "
						+ AttachmentColumn._deleted.name()
						+ " = 0 and "
						+ AttachmentColumn._status.name()
						+ " =? "
						+ "and "
						+ AttachmentColumn.up_down.name()
						+ "=?  and ("
						+ AttachmentColumn.file_type.name()
						+ " in ('"
						+ FileType.PHOTO.name()
						+ "' "
						+ ", '"
						+ FileType.HAND_WRITE.name()
						+ "' "
						+ ", '"
						+ FileType.PAINT.name()
						+ "') "
						+ "or "
						+ AttachmentColumn.size.name() + "<?)",
				new String[] { String.valueOf(userId), "2",
						String.valueOf(upDownState), SyncFile.FILE_UPLOAD_MAX_SIZE + "" },
				null, dbHelper);
	}

	/**
	 * Same base filter as listPendingDownload, but with no image exemption: every row must be
	 * smaller than FILE_UPLOAD_MX_SIZE_NOT_WIFI.
	 */
	public static List<Attachment2> listPendingUpload(long userId,
			int upDownState, GNotesDatabaseHelper dbHelper) {
		String selection = AttachmentColumn.user_id.name()
				+ " =? and "
				+ AttachmentColumn._deleted.name()
				+ " =? "
				+ "and "
				+ AttachmentColumn._status.name()
				+ " =? "
				+ "and "
				+ AttachmentColumn.up_down.name()
				+ "=? and "
				+ AttachmentColumn.size.name()
				+ "<?";

		return query2(selection, new String[] { String.valueOf(userId), "0",
				"2", String.valueOf(upDownState),
				SyncFile.FILE_UPLOAD_MX_SIZE_NOT_WIFI + "" },
				null, dbHelper);
	}

	/**
	 * Moves every row of noteSid for the user, deleted or not, onto newSid and sets _status to 0.
	 * Returns false when either id is empty or nothing changed.
	 */
	public static boolean assignNoteId(final String noteSid,
			final String newSid, long userId, GNotesDatabaseHelper dbHelper) {
		if (TextHelper.isAnyEmpty(new String[] { noteSid, newSid })) {
			return false;
		}
		ContentValues values = new ContentValues();
		values.put(AttachmentColumn.note_id.name(), newSid);
		values.put(AttachmentColumn._status.name(), 0);
		String modifyNoteIdFrom = AttachmentColumn.note_id.name() + " =? and "
				+ AttachmentColumn.user_id.name() + " =?";
		String[] localPathSelectionArgs = { noteSid, String.valueOf(userId) };
		int c = table.updateRowsRaw(values, modifyNoteIdFrom,
				localPathSelectionArgs, dbHelper);
		return c > 0;
	}

	/**
	 * Runs two updates on the same note-and-user rows. The first sets etag and _status 2 on all of
	 * them. The second sets up_down to 4 on all except rows whose up_down is 3.
	 */
	public static void updateEtag(final String etag, final String noteSid,
			final long userId, GNotesDatabaseHelper dbHelper) {
		if (TextHelper.isAnyEmpty(new String[] { noteSid })) {
			return;
		}
		ContentValues values = new ContentValues();
		values.put(AttachmentColumn.etag.name(), etag);
		values.put(AttachmentColumn._status.name(), 2);
		StringBuilder modifyNoteIdFrom = new StringBuilder();
		modifyNoteIdFrom.append(AttachmentColumn.note_id.name()).append(" = ? and ").append(AttachmentColumn.user_id.name());
		modifyNoteIdFrom.append(" = ?");
		String[] localPathSelectionArgs = { noteSid, String.valueOf(userId) };

		table.updateRowsRaw(values, modifyNoteIdFrom.toString(),
				localPathSelectionArgs, dbHelper);
		// Clearing the values makes the second update write only up_down.
		values.clear();
		values.put(AttachmentColumn.up_down.name(), 4);
		// Appends to the same builder, so this where clause is the first one plus the up_down
		// check. Its arguments must follow the same order, with "3" last.
		modifyNoteIdFrom.append(" and ").append(AttachmentColumn.up_down.name()).append(" <> ?");
		table.updateRowsRaw(
				values,
				modifyNoteIdFrom.toString(),
				new String[] { noteSid, String.valueOf(userId),
						"3" }, dbHelper);
	}

	/**
	 * Matches by sid and user rather than _id. Only spath, description and etag are written.
	 */
	public static boolean updateMetadata(Attachment2 attachment,
			GNotesDatabaseHelper dbHelper) {
        ContentValues values = new ContentValues();
        values.put(AttachmentColumn.spath.name(), attachment.serverPath);
        values.put(AttachmentColumn.description.name(), attachment.description);
        values.put(AttachmentColumn.etag.name(), attachment.etag);
        StringBuffer buffer = new StringBuffer();
        buffer.append(AttachmentColumn.sId.name()).append(" = ? and ")
        	.append(AttachmentColumn.user_id.name()).append(" = ?");
        String[] args =  {attachment.sid, attachment.userId + ""};
        return table.updateRowsRaw(values, buffer.toString(), args, dbHelper) > 0;
	}

    /**
     * Strips every occurrence of the storage directory from the downloaded path, not only a
     * leading one. It stores the new size and sets up_down to 0. The row is matched by attach id
     * alone.
     */
    public static void applyDownload(DownloadResponse download,
    		GNotesDatabaseHelper dbHelper) {
        ContentValues values = new ContentValues();
        if (!TextUtils.isEmpty(download.getLocalPath())) {
            String syncManagerPrefix = Environment.getExternalStorageDirectory().toString();
            String rawFile = download.getLocalPath().replace(
            		syncManagerPrefix, "");
            values.put(AttachmentColumn.local_path.name(), rawFile);
        }
        values.put(AttachmentColumn.size.name(), download.getFileSize());
        values.put(AttachmentColumn.up_down.name(), 0);
        
        StringBuilder whereClause = new StringBuilder();
        whereClause.append(AttachmentColumn._id.name()).append(" = ?");
        
        table.updateRowsRaw(values, whereClause.toString(), new String[] { download.getAttachId() + "" }, dbHelper);
    }

    /**
     * Records the server path from the upload and sets up_down to 0, matching the row by attach id
     * alone.
     */
    public static void applyUpload(UploadResponse upload,
    		GNotesDatabaseHelper dbHelper) {
        ContentValues values = new ContentValues();
        values.put(AttachmentColumn.spath.name(), upload.getServerPath());
        values.put(AttachmentColumn.up_down.name(), 0);
        StringBuilder whereClause = new StringBuilder();
        whereClause.append(AttachmentColumn._id.name()).append(" = ?");
        table.updateRowsRaw(values, whereClause.toString(), new String[] { upload.getAttachId() + "" }, dbHelper);
    }

    /**
     * Appends super.toString() so the inherited sync fields appear after this class's own fields.
     */
    @Override
    public final String toString() {
		return new StringBuilder().append("Attachment{id=")
				.append(attachmentId).append(", noteId='").append(noteId)
				.append('\'').append(", description='").append(description)
				.append('\'').append(", fileType=").append(fileType)
				.append(", localPath='").append(localPath)
				.append('\'').append(", fileSize=").append(size)
				.append(", fileName='").append(fileName).append('\'')
				.append(", spath='").append(serverPath).append('\'')
				.append(", noteSid='").append(noteSid).append('\'')
				.append(", userId=").append(userId).append(", upDown=")
				.append(upDownState).append("} ").append(super.toString())
				.toString();
    }

	/**
	 * Counts non-deleted attachments whose note_id is in the user's note ids from
	 * Note2.findIdsForUser. The attachment's own user_id is not checked. When the user has no
	 * notes, no query runs and 0 is returned.
	 */
	public static int countForUserNotes(long userId, GNotesDatabaseHelper dbHelper) {
		
		int count = 0;
		
		Collection<String> noteIdList = Note2.findIdsForUser(userId, dbHelper);
		
		if (!noteIdList.isEmpty()) {
			
			StringBuilder builder = new StringBuilder();
			builder.append("select count(*) from ").append("attachment").append(" where ")
			    .append(AttachmentColumn._deleted.name()).append(" = ?");
			SqlClauseBuilder.appendInStrings(builder, AttachmentColumn.note_id.getQualifiedName(), noteIdList);
			
			Cursor cursor = null;
			try {
				cursor = dbHelper.getWritableDatabase().rawQuery(builder.toString(), new String[] {"0"});
				if (cursor.moveToFirst()) {
				  count = cursor.getInt(0);
				}
			} finally {
				if (cursor != null) {
					cursor.close();
				}
			}
		}
		
		return count;
	}

	/**
	 * Both bounds are exclusive, and all users and deleted rows are counted. Example: from 100 to
	 * 200 counts a row created at 150, but not rows at 100 or 200.
	 */
	public static int countCreatedBetween(long createdTimeFromDt,
			long createdTimeToDt, GNotesDatabaseHelper dbHelper) {
		
		StringBuilder builder = new StringBuilder();
		builder.append("select count(*) from ")
		    .append("attachment")
		    .append(" where ")
		    .append(AttachmentColumn.created_time.name())
		    .append(" > ? and ")
		    .append(AttachmentColumn.created_time.name())
		    .append(" < ?");
		
		Cursor cursor = null;
		try {
			cursor = dbHelper.getWritableDatabase().rawQuery(builder
					.toString(),
					new String[] { String.valueOf(createdTimeFromDt), String.valueOf(createdTimeToDt) });
			return cursor.moveToFirst() ? cursor.getInt(0) : 0;
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
	}

	/**
	 * Groups non-deleted rows by note_id and returns only the per-note counts, in cursor order.
	 * The matching note ids are not returned, so a count cannot be traced back to its note.
	 */
	public static List<Integer> countPerNote(GNotesDatabaseHelper dbHelper) {
		String[] columnsToPull = new String[] {
				AttachmentColumn._id.name(),
				AttachmentColumn.note_id.name(),
				"COUNT (" + AttachmentColumn.note_id.name() + ") AS attachCount" };

		String selection = AttachmentColumn._deleted.name() + " =?";
		String[] selectionArgs = new String[] { "0" };
		
		Cursor cursor = null;
		try {
			List<Integer> countList = new ArrayList<Integer>();
			SQLiteDatabase db = dbHelper.getWritableDatabase();
			cursor = db.query("attachment", columnsToPull,
					selection, selectionArgs, AttachmentColumn.note_id.name(), null, null);
			if (cursor != null && cursor.moveToFirst()) {
				do {
					int attachCount = cursor.getInt(cursor
						    .getColumnIndex("attachCount"));
					countList.add(attachCount);
				} while (cursor.moveToNext());
			}
			return countList;
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
	}
	
	/**
	 * Lists a note's live PHOTO, HAND_WRITE and PAINT attachments for one user, using
	 * SqlClauseBuilder to add the file-type restriction. Results come newest-modified first.
	 */
	public static List<Attachment2> listMediaByNote(String noteId, long userId,
			GNotesDatabaseHelper dbHelper) {
		if (TextUtils.isEmpty(noteId)) {
			return new ArrayList<Attachment2>();
		}
		
		StringBuilder where = new StringBuilder();
		where.append(AttachmentColumn.note_id.name()).append("=? and ")
		    .append(AttachmentColumn._deleted.name()).append(" = ? and ")
		    .append(AttachmentColumn.user_id.name()).append("=?");
		
		SqlClauseBuilder.appendInStringArray(where, AttachmentColumn.file_type.getQualifiedName(),
				new String[] {
				  FileType.PHOTO.name(),	
				  FileType.HAND_WRITE.name(),
				  FileType.PAINT.name()
		});
		
		String[] whereArgs = new String[] {
		  noteId, "0", String.valueOf(userId)	
		};
		
		return query2(where.toString(), whereArgs, null, dbHelper);
	}
}
