/*
 * Keeps notes in the SQLite table "note" and turns its rows back into Note2 objects, with their
 * attachments, folder name and checklist items. Writes go through the shared TableDef `table` with
 * keys built from a note id and a user id. Reads either hit the note table alone (queryList,
 * fromCursor) or a note–attachment–folder LEFT JOIN (queryWithDetails) that gives one row per
 * attachment and is folded back into one Note2 per note id. Local edits set _status to 1, inserts
 * and id changes set it to 0, and updateSyncInfo sets it to 2. The sync lookups select notes by
 * those status values, by whether a server id (sId) is present, and by the deleted flag. Several
 * methods also create note ids through EmailAddressUtils and derive sid from them.
 */
package org.quadarix.gnotes.attachment;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Environment;
import android.text.TextUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.io.FileUtils;
import org.quadarix.gnotes.GNotesApplication;
import org.quadarix.gnotes.analytics.AppLog;
import org.quadarix.gnotes.constants.Constants.FileType;
import org.quadarix.gnotes.constants.Constants.Kind;
import org.quadarix.gnotes.constants.FileConstants.AppFiles;
import org.quadarix.gnotes.data.AttachmentColumn;
import org.quadarix.gnotes.data.FolderColumn;
import org.quadarix.gnotes.data.GNotesDatabaseHelper;
import org.quadarix.gnotes.data.NoteColumn;
import org.quadarix.gnotes.data.TableDef;
import org.quadarix.gnotes.lock.AppLock;
import org.quadarix.gnotes.util.EmailAddressUtils;
import org.quadarix.gnotes.util.SqlClauseBuilder;
import org.quadarix.gnotes.util.TextHelper;

/**
 * The sid, etag, status, deleted, createdTime and modifiedTime values used throughout come from
 * SyncMetadata. They are stored next to the note-specific fields declared here, and the copy
 * constructor copies them through super(other).
 */
public final class Note2 extends SyncMetadata {

    // ═══════════════════════════════════════════════════════════════════════
    // Schema
    // ═══════════════════════════════════════════════════════════════════════

    /** Canonical table definition for the notes table. */
    public static final TableDef table = new TableDef(
            "note",
            NoteColumn.values(),
            NoteColumn.modified_time,
            NoteColumn.created_time);

    /** Full URI for the notes content provider. */
    public static final Uri CONTENT_URI = Uri.parse("content://org.quadarix.gnotes.data/notes");

    /** Standard WHERE clause: id = ? AND user_id = ? */
    static final String WHERE_ID_AND_USER =
            NoteColumn._id.name() + "=? and " + NoteColumn.user_id.name() + "=?";

    /**
     * queryWithDetails reads this projection by position, not by name, so reordering or inserting
     * entries shifts every index it uses. The note columns are 0–13 (0 reminder_Id, 1 _id, 5 kind,
     * 6 content, 11 _deleted, 12 _status, 13 etag). Folder name and sId are 14 and 15. The
     * attachment columns are 16–31 (17 note_id, 20 local_path, 26 _deleted, 27 _status, 31
     * up_down).
     */
    private static final String[] JOIN_COLUMNS = new String[]{
            NoteColumn.reminder_Id.getQualifiedName(),
            NoteColumn._id.getQualifiedName(),
            NoteColumn.user_id.getQualifiedName(),
            NoteColumn.sId.getQualifiedName(),
            NoteColumn.folder_id.getQualifiedName(),
            NoteColumn.kind.getQualifiedName(),
            NoteColumn.content.getQualifiedName(),
            NoteColumn.reminder_time.getQualifiedName(),
            NoteColumn.repeat_flag.getQualifiedName(),
            NoteColumn.created_time.getQualifiedName(),
            NoteColumn.modified_time.getQualifiedName(),
            NoteColumn._deleted.getQualifiedName(),
            NoteColumn._status.getQualifiedName(),
            NoteColumn.etag.getQualifiedName(),
            FolderColumn.name.getQualifiedName(),
            FolderColumn.sId.getQualifiedName(),
            AttachmentColumn._id.getQualifiedName(),
            AttachmentColumn.note_id.getQualifiedName(),
            AttachmentColumn.sId.getQualifiedName(),
            AttachmentColumn.description.getQualifiedName(),
            AttachmentColumn.local_path.getQualifiedName(),
            AttachmentColumn.file_type.getQualifiedName(),
            AttachmentColumn.file_name.getQualifiedName(),
            AttachmentColumn.size.getQualifiedName(),
            AttachmentColumn.created_time.getQualifiedName(),
            AttachmentColumn.modified_time.getQualifiedName(),
            AttachmentColumn._deleted.getQualifiedName(),
            AttachmentColumn._status.getQualifiedName(),
            AttachmentColumn.spath.getQualifiedName(),
            AttachmentColumn.etag.getQualifiedName(),
            AttachmentColumn.user_id.getQualifiedName(),
            AttachmentColumn.up_down.getQualifiedName()
    };

    // ═══════════════════════════════════════════════════════════════════════
    // Fields
    // ═══════════════════════════════════════════════════════════════════════

    public String  noteId;
    /**
     * Holds the row id that table.insertRow returns in insert and update. When a note is read
     * back, the same field is filled from the reminder_Id column.
     */
    public long    reminderId;
    public long    userId;
    public long    folderId;
    /**
     * Set only by queryWithDetails from the joined folder row. It stays null for notes built by
     * fromCursor and for notes whose folder_id matches no folder row.
     */
    public String  folderName;
    /**
     * toContentValues replaces a null kind with TEXT before writing it. updateNote, saveNote,
     * updateFull and findDuplicate call kind.name() without that reset, so they need a non-null
     * kind.
     */
    public Kind kind = Kind.TEXT;
    /**
     * Only the first 65535 characters are written to the content column. The field itself keeps
     * the full text, so after a long save the object and the stored row can differ.
     */
    public String  content;
    /**
     * Filled only by fromCursor from content_old. The write paths put the truncated content into
     * content_old instead of this field.
     */
    public String  contentOld;
    public String  location;
    /**
     * queryWithDetails sets this to true only when it actually attaches an Attachment2. fromCursor
     * instead reads is_attach and treats only the stored value 1 as true.
     */
    public boolean hasAttach  = false;
    /**
     * The value 0 means no reminder: hasReminder tests reminderTime > 0, and findDueBetween
     * selects notes by this value in a half-open time range.
     */
    public long    reminderTime    = 0;
    public int     repeatFlag      = 0;
    /**
     * These three lists are created fresh for every instance. The copy constructor does not touch
     * them, and copy() rebuilds each one element by element.
     */
    public List<Attachment2> attachments = new ArrayList<Attachment2>();
    /**
     * For CHECKLIST notes, the queries replace this with the stored items plus a synthetic header
     * at index 0 (rowId -1, sortOrder -1) whose title is the first line of content.
     */
    public ArrayList<ChecklistItem> checklist = new ArrayList<ChecklistItem>();
    public List<Tag2> extras = new ArrayList<Tag2>();
    public String  folderSid;  // server-assigned folder id (populated during joins)

    // ═══════════════════════════════════════════════════════════════════════
    // Constructors
    // ═══════════════════════════════════════════════════════════════════════

    /** Default constructor. */
    public Note2() {}

    /** Copy constructor — shallow copy; collections are rebuilt (see {@link #copy()}). */
    private Note2(Note2 other) {
        // Only scalar fields are copied here. The new object keeps its own empty lists from the
        // field initializers until copy() fills them with copies of this note's elements.
        super(other);
        this.noteId       = other.noteId;
        this.reminderId   = other.reminderId;
        this.userId       = other.userId;
        this.folderId     = other.folderId;
        this.folderName   = other.folderName;
        this.kind         = other.kind;
        this.content      = other.content;
        this.contentOld   = other.contentOld;
        this.hasAttach    = other.hasAttach;
        this.reminderTime = other.reminderTime;
        this.repeatFlag   = other.repeatFlag;
        this.location     = other.location;
        this.folderSid    = other.folderSid;
    }

    // ═══════════════════════════════════════════════════════════════════════
    // Sort comparator
    // ═══════════════════════════════════════════════════════════════════════

    public static Comparator<Note2> MODIFIED_COMPARATOR = new ItemComparator();

    /** Orders notes by modification time, newest first. */
    static int compareByModifiedTime(Note2 first, Note2 second) {
        // The result is negative when first is newer, which sorts newer notes first. Example:
        // first 200, second 100 gives a difference of 100, so the method returns -1. Equal times
        // return 0, and first 100, second 200 returns 1.
        return first.modifiedTime - second.modifiedTime == 0 ? 0
                : first.modifiedTime - second.modifiedTime < 0 ? 1 : -1;
    }

    /** Changes the id of a note of the given user and sets its status to 0. Returns true if a row was updated. */
    static boolean changeId(String oldId, String newId, long userId, GNotesDatabaseHelper helper) {
        // Both ids must be non-empty, otherwise nothing is written and the method returns false.
        // The row is found by its old id and the user id, then rewritten with the new id and
        // _status 0.
        if (!TextHelper.isAnyEmpty(oldId, newId)) {
            ContentValues values = new ContentValues();
            values.put(NoteColumn._id.name(), newId);
            values.put(NoteColumn._status.name(), 0);
            String[] args = {oldId, String.valueOf(userId)};
            if (table.updateRowsRaw(values, WHERE_ID_AND_USER, args, helper) > 0) {
                return true;
            }
        }
        return false;
    }

    // ═══════════════════════════════════════════════════════════════════════
    // Static DB helpers
    // ═══════════════════════════════════════════════════════════════════════

    /** Inserts a note row and returns the note with its assigned reminderId set. */
    public static Note2 insert(Note2 note, GNotesDatabaseHelper helper) {
        // Ids that are not in the email-address form produced by EmailAddressUtils are replaced
        // with a freshly generated one before the row is written.
        if (EmailAddressUtils.isNotEmailAddress(note.noteId)) {
            note.noteId = EmailAddressUtils.toEmailAddress(null);
        }
        // The sid is derived from the note id only when an account is logged in. Otherwise the sid
        // already on the note is kept and toContentValues writes it as is.
        if (GNotesApplication.getInstance().getAccount().isLoggedIn()) {
            note.sid = EmailAddressUtils.extractId(note.noteId);
        }
        ContentValues values = toContentValues(note);
        // This overrides any status the caller set: a row inserted here always starts with _status
        // 0. update() is the variant that keeps the note's own status.
        values.put(NoteColumn._status.name(), 0);
        long id = table.insertRow(values, helper);
        // Whatever insertRow returns is stored unchecked in reminderId and the same object is
        // returned.
        note.reminderId = id;
        return note;
    }

    // ── CRUD: persistence ────────────────────────────────────────────────────

    /** Converts a Note object to ContentValues. */
    private static ContentValues toContentValues(Note2 item) {
        // The values are built from the note, but the note is also changed: folderId -1 or -2 and
        // a null kind are normalised on the object itself. etag and _status are not included, so
        // each caller adds them.
        ContentValues values = new ContentValues();
        values.put(NoteColumn._id.name(), item.noteId);
        values.put(NoteColumn.user_id.name(), item.userId);
        // Folder ids -1 and -2 are stored as folder 0, and item.folderId is rewritten too.
        // Example: a note with folderId -2 is saved under folder_id 0 and reads 0 afterwards.
        if (item.folderId == -1L || item.folderId == -2L) {
            item.folderId = 0;
        }
        values.put(NoteColumn.folder_id.name(), item.folderId);
        if (item.kind == null) {
            item.kind = Kind.TEXT;
        }
        values.put(NoteColumn.kind.name(), item.kind.name());
        String contentTmp = item.content;
        // Example: a 70000-character content is stored as its first 65535 characters. A null or
        // empty content is stored unchanged.
        if (!TextUtils.isEmpty(item.content) && item.content.length() > 65535) {
            contentTmp = item.content.substring(0, 65535);
        }
        values.put(NoteColumn.content.name(), contentTmp);
        // content_old receives the same truncated text, so a freshly inserted row has identical
        // content and content_old.
        values.put(NoteColumn.content_old.name(), contentTmp);
        values.put(NoteColumn.sId.name(), item.sid);
        values.put(NoteColumn.location.name(), item.location);
        values.put(NoteColumn.is_attach.name(), item.hasAttach);
        // Non-positive timestamps are written as SQL NULL rather than 0. When the row is read
        // back, Cursor.getLong turns NULL into 0.
        values.put(NoteColumn.created_time.name(), item.createdTime > 0 ? item.createdTime : null);
        values.put(NoteColumn.modified_time.name(), item.modifiedTime > 0 ? item.modifiedTime : null);
        values.put(NoteColumn.reminder_time.name(), item.reminderTime);
        values.put(NoteColumn.repeat_flag.name(), item.repeatFlag);
        values.put(NoteColumn._deleted.name(), item.deleted);
        return values;
    }

    // ── CRUD: queries ────────────────────────────────────────────────────────

    private static List<Note2> queryActive(long userId, String selection, String selectionArgs[], GNotesDatabaseHelper helper) {
        // The _deleted=0 filter is added whether or not a selection is given. queryForUser then
        // appends its own deleted and user filter, so the final clause holds both.
        String sql;
        if (selection == null) {
            sql = NoteColumn._deleted.name() + "=0";
        } else {
            sql = selection + " and " + NoteColumn._deleted.name() + "=0";
        }
        AppLog.debug("Note", sql);
        // queryForUser concatenates the selection directly, so it needs the non-null string built
        // here.
        return queryForUser(userId, sql, selectionArgs, helper);
    }

    /** Find a note by its note id. Returns null if the id is empty or no active note of the user matches. */
    public static Note2 findById(long userId, String id, GNotesDatabaseHelper helper) {
        // A null or empty id skips the query and returns null. Among several rows the first one
        // wins, and queryList orders rows by created_time descending.
        Note2 note = null;
        if (!TextHelper.isAnyEmpty(id)) {
            String selection = NoteColumn._id.name() + " = ?";
            String[] selectionArgs = new String[]{id};
            List<Note2> result = queryActive(userId, selection, selectionArgs, helper);
            if (result.size() > 0) {
                note = result.get(0);
            }
        }
        return note;
    }

    public static List<Note2> queryForUser(long userId, String selection, String selectionArgs[], GNotesDatabaseHelper helper) {
        // Uses unqualified column names because queryList reads the note table alone. The user id
        // is inlined as a number, and selectionArgs fill only the placeholders in the caller's
        // selection.
        String sql = selection + " and " + NoteColumn._deleted.name() + " =0 and (" + NoteColumn.user_id.name() + "=" + userId + ")";
        return queryList(sql, selectionArgs, helper);
    }

    /** Fetches all notes for the given folder and user whose deleted flag is not 0. */
    public static List<Note2> findByFolder(long folderId, long userId, GNotesDatabaseHelper helper) {
        // The clause is folder_id = ? and user_id = ? and _deleted = ? with "0" as the last
        // argument, so only rows whose deleted flag equals 0 are returned.
        StringBuilder where = new StringBuilder()
                .append(NoteColumn.folder_id.name()).append(" = ? and ")
                .append(NoteColumn.user_id.name()).append(" = ? and ")
                .append(NoteColumn._deleted.name()).append(" = ?");
        String[] args = new String[]{
                String.valueOf(folderId),
                String.valueOf(userId),
                "0"
        };
        return queryList(where.toString(), args, helper);
    }

    /** Returns true if the limited query returns at least one row. */
    public static boolean hasNotes(GNotesDatabaseHelper helper) {
        Cursor c = null;
        boolean result = false;
        try {
            SQLiteDatabase db = helper.getReadableDatabase();
            // The limit "1" makes this fetch at most one row of any kind, including deleted rows
            // and rows of any user.
            c = db.query(table.getTableName(), null, null, null, null, null, null, "1");
            if (c != null) {
                if (c.moveToFirst()) result = true;
            }
        } finally {
            if (c != null) c.close();
        }
        return result;
    }

    /**
     * Reads the note table only, so the Note2 objects have no attachments, folder name or
     * folderSid. A LinkedHashMap keyed by note id keeps the first row per id in cursor order.
     */
    private static List<Note2> queryList(String sql, String selectionArgs[], GNotesDatabaseHelper helper) {
        Cursor cursor = null;
        AppLog.debug("Note", sql);
        List<Note2> result = new ArrayList<>();
        Map<String, Note2> notesMap = new LinkedHashMap<>();
        try {
            // TextUtils.isEmpty(null) returns true, so the ordering passed here is always
            // created_time desc and the null branch is never taken.
            cursor = table.queryOrdered(sql, selectionArgs, TextUtils.isEmpty(null) ? NoteColumn.created_time.name() + " desc" : null, helper);
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                Note2 note = fromCursor(cursor);
                // A checklist note gets its items from ChecklistItem.listForNote. A header item is
                // then put in front, built from the first line of content, so index 0 of checklist
                // is never a stored row.
                if (note.kind == Kind.CHECKLIST) {
                    note.checklist = (ArrayList<ChecklistItem>) ChecklistItem.listForNote(note.noteId, note.userId, null, helper);
                    ChecklistItem item = new ChecklistItem();
                    item.rowId = -1;
                    item.sortOrder = -1;
                    item.checked = false;
                    item.title = Note2.firstLine(note.content);
                    note.checklist.add(0, item);
                }
                // Ids that repeat keep the note built from their first row. The later duplicate is
                // built, discarded, and its checklist load is wasted.
                if (!notesMap.containsKey(note.noteId)) {
                    notesMap.put(note.noteId, note);
                }
                cursor.moveToNext();
            }
            // The result follows the cursor's sort order.
            for (String noteId : notesMap.keySet()) {
                result.add(notesMap.get(noteId));
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return result;
    }

    private static List<Note2> queryOrdered(String selection, String selectionArgs[], String orderBy, GNotesDatabaseHelper helper) {
        return queryWithDetails(selection, selectionArgs, orderBy, false, helper);
    }

    private static List<Note2> queryWithDetails(String selection, String selectionArgs[],
                                                String orderBy, boolean fullAttachments, GNotesDatabaseHelper helper) {
        // Assembling the argument string runs only when debug logging is on, so release builds
        // skip the string building.
        if (AppLog.debugEnabled) {
            AppLog.debug("Note", "selection = " + selection);
            if (selectionArgs != null) {
                String actionString = "";
                for (String arg : selectionArgs) {
                    actionString = actionString + arg + " ";
                }
                AppLog.debug("Note", "selectionArgs: " + actionString);
            }
        }
        // Use LinkedHashMap to preserve sort order
        Map<String, Note2> notesMap = new LinkedHashMap<>();
        Cursor cursor = null;
        try {
            // Attachment paths stored relative to external storage are resolved against this root
            // below.
            String sdCardRoot = Environment.getExternalStorageDirectory().toString();
            StringBuilder builder = new StringBuilder();
            // Both joins are LEFT JOINs, so a note with no attachments or no matching folder still
            // produces one row, with NULLs in the attachment or folder columns.
            builder.append("note LEFT JOIN attachment ON ")
                    .append(NoteColumn._id.getQualifiedName()).append(" = ")
                    .append(AttachmentColumn.note_id.getQualifiedName())
                    .append(" LEFT JOIN folder ON ")
                    .append(NoteColumn.folder_id.getQualifiedName()).append(" = ").append(FolderColumn._id.getQualifiedName());
            SQLiteDatabase db = helper.getWritableDatabase();
            cursor = db.query(builder.toString(),
                    JOIN_COLUMNS,
                    selection, selectionArgs, null, null,
                    TextUtils.isEmpty(orderBy) ? "Note.created_time desc" : orderBy);
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                // Column 1 is the note _id, the grouping key. A NULL here would make nid.equals
                // below throw.
                String nid = cursor.getString(1);
                Note2 n;
                if (!notesMap.containsKey(nid)) {
                    n = new Note2();
                    n.noteId = nid;
                    n.reminderId = cursor.getLong(0);
                    n.sid = cursor.getString(3);
                    n.folderId = cursor.getLong(4);
                    n.folderName = cursor.getString(14);
                    n.folderSid = cursor.getString(15);
                    // Kind.valueOf throws if the stored kind text is NULL or matches no Kind
                    // constant, and that aborts the whole query.
                    n.kind = Kind.valueOf(cursor.getString(5));
                    n.content = cursor.getString(6);
                    n.createdTime = cursor.getLong(9);
                    n.modifiedTime = cursor.getLong(10);
                    n.reminderTime = cursor.getLong(7);
                    n.repeatFlag = cursor.getInt(8);
                    n.deleted = cursor.getInt(11);
                    n.status = cursor.getInt(12);
                    n.userId = cursor.getLong(2);
                    n.etag = cursor.getString(13);
                    // Starts as false for each new note; the attachment branch below sets it once
                    // an attachment is added.
                    n.hasAttach = false;
                } else {
                    n = notesMap.get(nid);
                }
                // This starts false for the note and is set to true when any of its joined rows
                // adds an attachment.
                String id = cursor.getString(17);
                // With no attachment, column 17 is NULL and this test fails, so an attachment-less
                // row only contributes the note itself.
                if (nid.equals(id)) {
                    Attachment2 attachment = new Attachment2();
                    // Attachments whose _deleted value is 2 are skipped unless fullAttachments is
                    // true. findUnsynced and findBySids pass true, queryOrdered passes false. A
                    // skipped attachment also leaves hasAttach untouched.
                    boolean isMark = cursor.getInt(26) == 2;
                    if (!isMark || fullAttachments) {
                        attachment.attachmentId = cursor.getLong(16);
                        attachment.sid = cursor.getString(18);
                        attachment.noteId = id;
                        attachment.description = cursor.getString(19);
                        // FileType.valueOf throws on an unknown or NULL file_type, just like the
                        // note kind above.
                        attachment.fileType = FileType.valueOf(cursor.getString(21));
                        attachment.fileName = cursor.getString(22);
                        attachment.size = cursor.getLong(23);
                        // Three cases. An empty path gives "". A path starting with the app
                        // directory string is prefixed with the storage root. Any other path is
                        // prefixed only if that prefixed path names an existing file, otherwise it
                        // is kept as stored. Example: "/abs/x.jpg" with no file at root +
                        // "/abs/x.jpg" stays "/abs/x.jpg".
                        String path = cursor.getString(20);
                        if (TextUtils.isEmpty(path)) {
                            attachment.localPath = "";
                        } else if (path.startsWith(AppFiles.GNOTES_DIR.toString())) {
                            attachment.localPath = sdCardRoot + path;
                        } else {
                            File file = new File(sdCardRoot + path);
                            if (file.exists() && file.isFile()) {
                                attachment.localPath = sdCardRoot + path;
                            } else {
                                attachment.localPath = path;
                            }
                        }
                        attachment.status = cursor.getInt(27);
                        attachment.modifiedTime = cursor.getLong(25);
                        attachment.createdTime = cursor.getLong(24);
                        attachment.deleted = cursor.getInt(26);
                        attachment.serverPath = cursor.getString(28);
                        attachment.etag = cursor.getString(29);
                        attachment.userId = cursor.getLong(30);
                        attachment.upDownState = cursor.getInt(31);
                        n.attachments.add(attachment);
                        n.hasAttach = true;
                    }
                }
                // This runs on every joined row of a checklist note, so a note with three
                // attachments loads its checklist three times. Each load replaces the previous
                // list, header included.
                if (n.kind == Kind.CHECKLIST) {
                    n.checklist = (ArrayList<ChecklistItem>) ChecklistItem.listForNote(n.noteId, n.userId, null, helper);
                    ChecklistItem item = new ChecklistItem();
                    item.rowId = -1;
                    item.sortOrder = -1;
                    item.checked = false;
                    item.title = Note2.firstLine(n.content);
                    n.checklist.add(0, item);
                }
                // Re-putting an existing key in a LinkedHashMap keeps its original position, so
                // the order of first appearance is preserved.
                notesMap.put(nid, n);
                cursor.moveToNext();
            }
            // The list is built before the finally block closes the cursor, so the returned notes
            // no longer depend on it.
            return new ArrayList<>(notesMap.values());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    public static Cursor queryCursor(long userId, String selection, String[] selectionArgs, String orderBy, GNotesDatabaseHelper helper) {
        // The filters use the Note. prefix because queryJoinCursor joins Folder, which has columns
        // with the same names. The deleted and user conditions are appended after any caller
        // selection.
        if (selection == null) {
            selection = "Note._deleted =0 and (Note.user_id=" + userId + ")";
        } else {
            selection = selection + " and Note._deleted =0 and (Note.user_id=" + userId + ")";
        }
        return queryJoinCursor(selection, selectionArgs, orderBy, helper);
    }

    /**
     * The returned cursor is open and already moved to its first row. The caller owns it and must
     * close it, because nothing here does.
     */
    private static Cursor queryJoinCursor(String selection, String[] selectionArgs, String sortOrder, GNotesDatabaseHelper helper) {
        if (selection != null) {
            AppLog.debug("Note", "selection = " + selection);
        }
        if (selectionArgs != null) {
            String actionString = "";
            for (String arg : selectionArgs) {
                actionString = actionString + arg + " ";
            }
            AppLog.debug("Note", "selectionArgs: " + actionString);
        }
        // The whole select list is one array element with comma-separated, aliased columns.
        // Readers must use the aliases (noteKeyId, noteSid, noteUserId, folderName, folder_sid and
        // so on), not the plain column names.
        String[] columns = new String[]{
                " Note._id as noteKeyId, " +
                        "Note.reminder_Id, " +
                        "Note.sId as noteSid, " +
                        "Note.folder_id, " +
                        "Note.kind, " +
                        "Note.content, " +
                        "Note.is_attach, " +
                        "Note.user_id as noteUserId, " +
                        "Note.reminder_time as noteReminderTime, " +
                        "Note.repeat_flag as noteRepeatFlag, " +
                        "Note.modified_time as noteModifyTime, " +
                        "Note.created_time as noteCreatedTime, " +
                        "Note._deleted as noteDeleted, " +
                        "Note._status as noteStatus, " +
                        "Note.etag as noteEtag, " +
                        "Note.role, " +
                        "Note.shared_count, " +
                        "Folder.name as folderName, " +
                        "Folder.sId as folder_sid"
        };
        // Here the table is named in mixed case. SQLite matches table names without regard to
        // case, so this is the same note table.
        String table = "Note left join Folder on Note.folder_id = Folder._id";
        SQLiteDatabase db = helper.getWritableDatabase();
        Cursor cursor = db.query(table, columns,
                selection, selectionArgs, null, null,
                TextUtils.isEmpty(sortOrder) ? "Note.created_time desc" : sortOrder);
        // The cursor is positioned before it is returned, so a caller that calls moveToFirst again
        // lands on the same row.
        cursor.moveToFirst();
        return cursor;
    }

    private static List<Note2> queryUserNotes(long userId, String selection, String[] selectionArgs, String sortOrder, GNotesDatabaseHelper helper) {
        String sql;
        if (selection != null) {
            // Qualified names are needed here because queryWithDetails joins note, attachment and
            // folder, which share names such as _id, user_id and _deleted.
            sql = selection + " and " + NoteColumn._deleted.getQualifiedName() + " = 0"
                    + " and (" + NoteColumn.user_id.getQualifiedName() + " = " + userId + ")";
        } else {
            sql = NoteColumn._deleted.getQualifiedName() + " = 0"
                    + " and (" + NoteColumn.user_id.getQualifiedName() + " = " + userId + ")";
        }
        // Goes through queryOrdered, so attachments marked with _deleted 2 are left out of the
        // result.
        return queryOrdered(sql, selectionArgs, sortOrder, helper);
    }

    /** Finds an existing note matching the given note's key attributes. */
    public static Note2 findDuplicate(Note2 note, GNotesDatabaseHelper helper) {
        StringBuilder whereClause = new StringBuilder();
        // SQL binds AND tighter than OR, so the clause reads: not deleted AND ((same content,
        // kind, reminder_time and user) OR same _id). A matching id alone is enough, whatever the
        // user.
        whereClause.append(NoteColumn._deleted.getQualifiedName())
                .append(" = ?")
                .append(" and (")
                .append(NoteColumn.content.getQualifiedName())
                .append(" = ?")
                .append(" and ")
                .append(NoteColumn.kind.getQualifiedName())
                .append(" = ?")
                .append(" and ")
                .append(NoteColumn.reminder_time.getQualifiedName())
                .append(" = ?")
                .append(" and ")
                .append(NoteColumn.user_id.getQualifiedName())
                .append(" = ?")
                .append(" or ")
                .append(NoteColumn._id.getQualifiedName())
                .append(" = ?)");
        // A null or empty content is compared as "". kind must be non-null because name() is
        // called directly, and a null noteId binds as NULL, which matches no _id.
        String[] selectionArgs = new String[]{
                "0",
                TextUtils.isEmpty(note.content) ? "" : note.content,
                note.kind.name(),
                "" + note.reminderTime,
                "" + note.userId,
                note.noteId
        };
        List<Note2> notes = queryOrdered(whereClause.toString(), selectionArgs, null, helper);
        // The first match wins, and with no orderBy queryWithDetails sorts by Note.created_time
        // desc, so the newest match is returned.
        return notes.isEmpty() ? null : notes.get(0);
    }

    /** Lists all (non-deleted) notes owned by the given user. */
    public static List<Note2> queryByUser(long userId, String selection, String[] selectionArgs, String sortOrder, GNotesDatabaseHelper helper) {
        return queryUserNotes(userId, selection, selectionArgs, sortOrder, helper);
    }

    /** Fetches active notes with status 0, or notes with status 1 that have no server id. */
    public static List<Note2> findPending(long userId, GNotesDatabaseHelper helper) {
        // The outer parentheses make queryUserNotes' extra filters apply to both branches. The
        // result is non-deleted notes of the user that have either _status 0, or _status 1 with no
        // sId. Example: a row with _status 1 and sId "x" is excluded.
        StringBuilder where = new StringBuilder()
                .append("(")
                .append(NoteColumn._deleted.getQualifiedName()).append(" = ? and ")
                .append(NoteColumn._status.getQualifiedName()).append(" = ?")
                .append(" or (")
                .append(NoteColumn._status.getQualifiedName()).append(" = ? and ")
                .append(NoteColumn.sId.getQualifiedName()).append(" is null)")
                .append(")");
        String[] args = new String[]{
                "0",
                "0",
                "1"
        };
        return queryUserNotes(userId, where.toString(), args, null, helper);
    }

    /** Fetches notes that are deleted but have a server id. */
    public static List<Note2> findTrashedSynced(long userId, GNotesDatabaseHelper helper) {
        Cursor cursor = null;
        // Uses unqualified names and the note table alone. Table and column names are matched
        // without regard to case, so "Note.sid" matches the sId column. The user id is inlined as
        // a number.
        String qualifiedColumn = new StringBuffer()
                .append(NoteColumn.user_id.name())
                .append(" = ")
                .append(userId)
                .append(" and Note._deleted <>0 and Note.sid is not null")
                .toString();
        String qualifiedOrder = NoteColumn.created_time.name() + " desc";
        AppLog.debug("Note", qualifiedColumn);
        List<Note2> result = new ArrayList<>();
        try {
            // Rows are read with fromCursor, so these notes carry no attachments, folder data or
            // checklist items.
            cursor = table.queryOrdered(qualifiedColumn, null, qualifiedOrder, helper);
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                Note2 note = Note2.fromCursor(cursor);
                result.add(note);
                cursor.moveToNext();
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return result;
    }

    /** Returns notes with status 1 that already have a server id. */
    public static List<Note2> findSyncedNotes(long userId, GNotesDatabaseHelper helper) {
        // queryUserNotes adds the _deleted = 0 and user filters, so deleted rows with _status 1
        // are not returned here.
        StringBuilder where = new StringBuilder()
                .append(NoteColumn._status.getQualifiedName()).append(" = ? and ").append(NoteColumn.sId.getQualifiedName()).append(" is not null");
        String[] args = new String[]{"1"};
        return queryUserNotes(userId, where.toString(), args, null, helper);
    }

    /** Returns notes whose status is not 2 or that are deleted, plus the notes with the given ids. */
    public static List<Note2> findUnsynced(Set<String> sids, long id, GNotesDatabaseHelper helper) {
        StringBuilder where = new StringBuilder();
        where.append(NoteColumn.user_id.getQualifiedName()).append(" = ?");
        // The id parameter is bound as the user id (first argument). An empty id set gives:
        // user_id = ? and (_status <> '2' or _deleted <> '0').
        if (sids.isEmpty()) {
            where.append(" and (")
                    .append(NoteColumn._status.getQualifiedName()).append(" <> ? or ")
                    .append(NoteColumn._deleted.getQualifiedName()).append(" <> ?")
                    .append(")");
        } else {
            where.append(" and (")
                    .append(NoteColumn._status.getQualifiedName()).append(" <> ? or ")
                    .append(NoteColumn._deleted.getQualifiedName()).append(" <> ? or ")
                    .append(NoteColumn._id.getQualifiedName()).append(" IN (");
            // Ids are written into the IN list as quoted literals with each single quote doubled.
            // Example: the id a'b becomes 'a''b'. The comma separator is added before every id
            // except the first.
            int s = 0;
            for (String sid : sids) {
                if (s > 0) {
                    where.append(" , ");
                }
                where.append("'").append(String.valueOf(sid).replace("'", "''")).append("'");
                s++;
            }
            where.append("))");
        }
        String[] args = new String[]{
                String.valueOf(id),
                "2",
                "0"
        };
        // No _deleted filter is applied, so deleted notes are included. fullAttachments is true,
        // so attachments with _deleted 2 are kept. The newest modification comes first.
        return queryWithDetails(where.toString(), args, "Note.modified_time desc", true, helper);
    }

    // ── CRUD: updates ────────────────────────────────────────────────────────

    /** Sets the sync status and etag of a note. Returns true if the row was updated. */
    public static boolean updateStatus(Note2 note, long userId, GNotesDatabaseHelper helper, int syncState) {
        boolean result = false;
        // An empty noteId writes nothing and returns false. The etag is written even when it is
        // null, while sId is written only when sid is non-null, so an existing server id is never
        // cleared here.
        if (!TextHelper.isAnyEmpty(note.noteId)) {
            ContentValues values = new ContentValues();
            values.put(NoteColumn._status.name(), syncState);
            values.put(NoteColumn.etag.name(), note.etag);
            if (note.sid != null) {
                values.put(NoteColumn.sId.name(), note.sid);
            }
            String[] args = {note.noteId, String.valueOf(userId)};
            int updated = table.updateRowsRaw(values, WHERE_ID_AND_USER, args, helper);
            if (updated > 0) result = true;
        }
        return result;
    }

    /** Moves a note to the given folder and sets its status to 1. */
    public static void moveToFolder(String noteId, long userId, GNotesDatabaseHelper helper, long folderId) {
        // With an empty noteId nothing happens. The number of updated rows is not reported, so a
        // missing note goes unnoticed.
        if (!TextHelper.isAnyEmpty(noteId)) {
            ContentValues values = new ContentValues();
            values.put(NoteColumn.folder_id.name(), folderId);
            values.put(NoteColumn._status.name(), 1);
            String[] args = {noteId, String.valueOf(userId)};
            table.updateRowsRaw(values, WHERE_ID_AND_USER, args, helper);
        }
    }

    /** Updates a note's content, folder, kind, reminder, and repeat flag. */
    public static boolean updateNote(Note2 note, long userId, GNotesDatabaseHelper helper) {
        boolean result = false;
        // Unlike toContentValues, this does not normalise folderId -1/-2 or a null kind.
        // created_time and _deleted are left untouched.
        if (!TextHelper.isAnyEmpty(note.noteId)) {
            String[] args = {note.noteId, String.valueOf(userId)};
            ContentValues values = new ContentValues();
            values.put(NoteColumn.folder_id.name(), note.folderId);
            values.put(NoteColumn.kind.name(), note.kind.name());
            String tmp = note.content;
            if (!TextUtils.isEmpty(note.content) && note.content.length() > 65535) {
                tmp = note.content.substring(0, 65535);
            }
            values.put(NoteColumn.content.name(), tmp);
            // An empty sid leaves the stored sId as it was instead of blanking it.
            if (!TextUtils.isEmpty(note.sid)) values.put(NoteColumn.sId.name(), note.sid);
            values.put(NoteColumn.is_attach.name(), note.hasAttach);
            values.put(NoteColumn.reminder_time.name(), note.reminderTime);
            values.put(NoteColumn.repeat_flag.name(), note.repeatFlag);
            values.put(NoteColumn.content_old.name(), tmp);
            values.put(NoteColumn.etag.name(), note.etag);
            // The status comes from the note itself, not a fixed value, so the caller decides the
            // sync state.
            values.put(NoteColumn._status.name(), note.status);
            values.put(NoteColumn.modified_time.name(), note.modifiedTime);
            int updated = table.updateRowsRaw(values, WHERE_ID_AND_USER, args, helper);
            if (updated > 0) result = true;
        }
        return result;
    }

    /** Saves note content/metadata and sets its status to 1. */
    public static boolean saveNote(Note2 note, long userId, boolean hasSid, boolean useUpdateRows, GNotesDatabaseHelper helper) {
        boolean result = false;
        // Writes no etag, sId or modified_time and forces _status 1.
        if (!TextHelper.isAnyEmpty(note.noteId)) {
            String[] args = {note.noteId, String.valueOf(userId)};
            ContentValues values = new ContentValues();
            values.put(NoteColumn.folder_id.name(), note.folderId);
            values.put(NoteColumn.kind.name(), note.kind.name());
            String tmp = note.content;
            if (!TextUtils.isEmpty(note.content) && note.content.length() > 65535) {
                tmp = note.content.substring(0, 65535);
            }
            values.put(NoteColumn.content.name(), tmp);
            values.put(NoteColumn.is_attach.name(), note.hasAttach);
            values.put(NoteColumn.reminder_time.name(), note.reminderTime);
            values.put(NoteColumn.repeat_flag.name(), note.repeatFlag);
            // The flag chooses which field decides whether content_old is refreshed. With hasSid
            // true, content_old is rewritten only when etag is empty. Otherwise it is rewritten
            // only when sid is empty. Example: hasSid false and sid "abc" keeps the old
            // content_old.
            boolean hasServerId = hasSid ? TextUtils.isEmpty(note.etag) : TextUtils.isEmpty(note.sid);
            if (hasServerId) {
                values.put(NoteColumn.content_old.name(), tmp);
            }
            values.put(NoteColumn._status.name(), 1);
            // The flag picks between TableDef.updateRows and updateRowsRaw. Both return the number
            // of rows changed, which sets the result.
            if (useUpdateRows) {
                int updated = table.updateRows(values, WHERE_ID_AND_USER, args, helper);
                if (updated > 0) result = true;
            } else {
                int updated = table.updateRowsRaw(values, WHERE_ID_AND_USER, args, helper);
                if (updated > 0) result = true;
            }
        }
        return result;
    }

    /** Updates all mutable fields of a note and sets the given sync status. */
    public static boolean updateFull(Note2 note, long userId, GNotesDatabaseHelper helper, int status) {
        boolean result = false;
        // Like updateNote, but it always refreshes content_old, does not write etag, and takes the
        // status as a separate argument.
        if (!TextHelper.isAnyEmpty(note.noteId)) {
            String[] args = {note.noteId, String.valueOf(userId)};
            ContentValues values = new ContentValues();
            values.put(NoteColumn.folder_id.name(), note.folderId);
            values.put(NoteColumn.kind.name(), note.kind.name());
            String tmp = note.content;
            if (!TextUtils.isEmpty(note.content) && note.content.length() > 65535) {
                tmp = note.content.substring(0, 65535);
            }
            values.put(NoteColumn.content.name(), tmp);
            values.put(NoteColumn.content_old.name(), tmp);
            if (!TextUtils.isEmpty(note.sid)) values.put(NoteColumn.sId.name(), note.sid);
            values.put(NoteColumn.is_attach.name(), note.hasAttach);
            values.put(NoteColumn.reminder_time.name(), note.reminderTime);
            values.put(NoteColumn.repeat_flag.name(), note.repeatFlag);
            values.put(NoteColumn.modified_time.name(), note.modifiedTime);
            values.put(NoteColumn._status.name(), status);
            int updated = table.updateRowsRaw(values, WHERE_ID_AND_USER, args, helper);
            if (updated > 0) {
                result = true;
            }
        }
        return result;
    }

    /** Reassigns all notes from the guest placeholder (user_id = 0) to the given user. */
    public static boolean reassignUser(long userId, GNotesDatabaseHelper helper) {
        // Moves every row with user_id 0 to userId, whatever its deleted or status value. It
        // returns true if at least one row moved.
        ContentValues values = new ContentValues();
        values.put(NoteColumn.user_id.name(), userId);
        String where = NoteColumn.user_id.name() + " =? ";
        String[] args = {"0"};
        int updated = table.updateRowsRaw(values, where, args, helper);
        return updated > 0;
    }

    // ── CRUD: deletes ────────────────────────────────────────────────────────

    /** Marks a note as deleted and sets its status to 1. */
    public static boolean markDeleted(String noteId, long userId, GNotesDatabaseHelper helper) {
        boolean result = false;
        // This is a soft delete. The row stays, with _deleted 1 and _status 1, so the sync queries
        // can still find it.
        if (!TextHelper.isAnyEmpty(noteId)) {
            ContentValues values = new ContentValues();
            values.put(NoteColumn._deleted.name(), 1);
            values.put(NoteColumn._status.name(), 1);
            String[] args = {noteId, String.valueOf(userId)};
            int updated = table.updateRows(values, WHERE_ID_AND_USER, args, helper);
            if (updated > 0) {
                result = true;
            }
        }
        return result;
    }

    /** Deletes the note row by its note id and removes the note directory from disk. */
    public static boolean deleteNoteById(String noteId, long userId, GNotesDatabaseHelper helper) {
        // The row delete result is not checked. The return value reflects only the directory
        // removal: true when no directory exists or it is gone afterwards, false after an
        // IOException.
        table.deleteByColumns(NoteColumn._id, noteId, NoteColumn.user_id, userId, helper);
        File dir = AppFiles.getNoteDirByNoteId(noteId);
        boolean success = true;
        if (dir.exists()) {
            try {
                FileUtils.deleteDirectory(dir);
                // FileUtils.deleteDirectory already removes dir itself, so success reflects
                // whether the directory is gone.
                success = !dir.exists();
            } catch (IOException e) {
                AppLog.error("Note del note dir", e.toString(), e);
                success = false;
            }
        }
        return success;
    }

    public static void clearSyncFlags(GNotesDatabaseHelper helper) {
        // Passes the status, deleted and etag columns to TableDef.deleteWithCondition, which
        // chooses the rows to delete from them.
        table.deleteWithCondition(NoteColumn._status, NoteColumn._deleted, NoteColumn.etag, helper);
    }

    // ── CRUD: non-deleted lookups ────────────────────────────────────────────

    /** Finds a non-deleted note by its note id. */
    public static Note2 findNoteById(long userId, String id, GNotesDatabaseHelper helper) {
        // Builds the same query as findById and returns the first non-deleted match of the user,
        // or null.
        Note2 note = null;
        if (!TextHelper.isAnyEmpty(id)) {
            String selection = NoteColumn._id.name() + " = ?";
            String[] selectionArgs = new String[]{id};
            List<Note2> result = queryActive(userId, selection, selectionArgs, helper);
            if (result.size() > 0) {
                note = result.get(0);
            }
        }
        return note;
    }

    /** Finds a non-deleted note matching the given server id. */
    public static Note2 findBySid(long userId, String sid, GNotesDatabaseHelper helper) {
        // Matches the unqualified sId column through queryList, so the note comes without
        // attachments or folder data.
        Note2 note = null;
        if (!TextHelper.isAnyEmpty(sid)) {
            String selection = NoteColumn.sId.name() + " = ?";
            String[] selectionArgs = new String[]{sid};
            List<Note2> result = queryActive(userId, selection, selectionArgs, helper);
            if (result.size() > 0) {
                note = result.get(0);
            }
        }
        return note;
    }

    /** Finds a non-deleted note associated with a reminder id (returns first match). */
    public static Note2 findByReminder(long reminderId, long userId, GNotesDatabaseHelper helper) {
        // The _deleted = ? filter with "0" repeats the one queryUserNotes adds. The first match by
        // created_time desc is returned.
        StringBuilder selection = new StringBuilder()
                .append(NoteColumn.reminder_Id.getQualifiedName()).append(" = ?")
                .append(" and ").append(NoteColumn._deleted.getQualifiedName()).append(" = ?");
        String[] selectionArgs = new String[]{
                String.valueOf(reminderId),
                "0"
        };
        List<Note2> result = queryByUser(userId, selection.toString(), selectionArgs, null, helper);
        return result.size() > 0 ? result.get(0) : null;
    }

    /** Finds a non-deleted note matching the given server id and user. */
    public static Note2 findBySidForUser(String sid, long userId, GNotesDatabaseHelper helper) {
        Note2 note = null;
        // Goes through the join path, unlike findBySid, so the result carries attachments and
        // folder name. A null or empty sid returns null without a query.
        if (!TextHelper.isAnyEmpty(sid)) {
            String selection = NoteColumn.sId.getQualifiedName() + " = ?";
            String[] selectionArgs = new String[]{sid};
            List<Note2> result = queryByUser(userId, selection, selectionArgs, null, helper);
            if (result.size() > 0) {
                note = result.get(0);
            }
        }
        return note;
    }

    /** Finds a note by id belonging to the given user or having an empty user. */
    public static Note2 findByIdForUser(long userId, String id, GNotesDatabaseHelper helper) {
        // The id is inlined with single quotes doubled. The user matches either the given id,
        // compared as a quoted literal, or an empty-string user_id. No deleted filter applies, so
        // deleted notes can be returned.
        StringBuilder selection = new StringBuilder()
                .append(NoteColumn._id.getQualifiedName()).append(" = ")
                .append("'").append(String.valueOf(id).replace("'", "''")).append("'")
                .append(" and ")
                .append("(")
                .append(NoteColumn.user_id.getQualifiedName()).append("=")
                .append("'").append(userId).append("'")
                .append(" or ")
                .append(NoteColumn.user_id.getQualifiedName()).append(" = ").append("''")
                .append(")");
        List<Note2> result = queryOrdered(selection.toString(), null, null, helper);
        return result.size() > 0 ? result.get(0) : null;
    }

    // ── Utilities ────────────────────────────────────────────────────────────

    /** Returns the trimmed first line if the text has several lines, otherwise the text itself. */
    public static String firstLine(String content) {
        // A null or empty input gives "". Single-line text is returned as is, untrimmed.
        String result = content;
        if (TextUtils.isEmpty(content)) {
            result = "";
        } else {
            try {
                // String.split drops trailing empty strings, so " x \n" gives one element and is
                // returned unchanged. "a\nb" gives "a", and "\n\nabc" gives "" because the first
                // line is empty.
                String lines[] = content.split("\n");
                if (lines.length >= 2) {
                    result = lines[0].trim();
                }
            } catch (Exception e) {
                AppLog.debug("Note", e.getMessage(), e);
            }
        }
        return result;
    }

    /**
     * Reads columns by name through getColumnIndex, so the cursor must contain every column
     * listed. The full-table queries of queryList and findTrashedSynced supply them.
     */
    private static Note2 fromCursor(Cursor c) {
        Note2 note = new Note2();
        note.modifiedTime = c.getLong(c.getColumnIndex(NoteColumn.modified_time.name()));
        note.createdTime = c.getLong(c.getColumnIndex(NoteColumn.created_time.name()));
        note.noteId = c.getString(c.getColumnIndex(NoteColumn._id.name()));
        note.reminderId = c.getLong(c.getColumnIndex(NoteColumn.reminder_Id.name()));
        note.reminderTime = c.getLong(c.getColumnIndex(NoteColumn.reminder_time.name()));
        note.repeatFlag = c.getInt(c.getColumnIndex(NoteColumn.repeat_flag.name()));
        note.sid = c.getString(c.getColumnIndex(NoteColumn.sId.name()));
        note.userId = c.getLong(c.getColumnIndex(NoteColumn.user_id.name()));
        note.folderId = c.getLong(c.getColumnIndex(NoteColumn.folder_id.name()));
        // Kind.valueOf throws on NULL or unknown kind text, aborting the caller's loop.
        note.kind = Kind.valueOf(c.getString(c.getColumnIndex(NoteColumn.kind.name())));
        note.content = c.getString(c.getColumnIndex(NoteColumn.content.name()));
        note.contentOld = c.getString(c.getColumnIndex(NoteColumn.content_old.name()));
        // Only the stored value 1 counts as true. Any other integer, including NULL read as 0, is
        // false.
        note.hasAttach = c.getInt(c.getColumnIndex(NoteColumn.is_attach.name())) == 1;
        note.etag = c.getString(c.getColumnIndex(NoteColumn.etag.name()));
        note.status = c.getInt(c.getColumnIndex(NoteColumn._status.name()));
        return note;
    }

    // ── Search & merge ───────────────────────────────────────────────────────

    /** Returns notes matching a search term across content. */
    public static Cursor searchCursor(long userId, String text, String selection, String selectionArgs[], GNotesDatabaseHelper helper) {
        // The search text goes through TextHelper.escapeSqlQuotes before being placed inside the
        // LIKE literal. Notes of user 0 match alongside the given user's, and deleted notes are
        // excluded.
        String condition = NoteColumn.content.getQualifiedName() + " like '%" + TextHelper.escapeSqlQuotes(text) + "%'"
                + " and " + "(" + NoteColumn.user_id.getQualifiedName() + " = " + userId + " or " + NoteColumn.user_id.getQualifiedName() + " = 0" + ")"
                + " and " + NoteColumn._deleted.getQualifiedName() + " = 0";
        // A caller selection is put in front with AND, and its selectionArgs fill only the
        // placeholders in that selection.
        if (selection != null) {
            condition = selection + " and " + condition;
        }
        return queryJoinCursor(condition, selectionArgs, null, helper);
    }

    /** Returns reminder id, content and id of notes matching a search term, without the deleted filter. */
    public static Cursor searchCursorPlain(long userId, String text, String selection, String selectionArgs[], GNotesDatabaseHelper helper) {
        // Unlike searchCursor, this has no _deleted filter and queries the note table alone,
        // returning only reminder_Id, content and _id.
        String query = TextHelper.escapeSqlQuotes(text);
        String where = "Note.content like '%" + query + "%'"
                + " and ( Note.user_id =" + userId + " or Note.user_id = 0)";
        if (selection != null) {
            where = selection + " and " + where;
        }
        String[] cols = new String[]{
                NoteColumn.reminder_Id.name(),
                NoteColumn.content.name(),
                NoteColumn._id.name()
        };
        SQLiteDatabase db = helper.getWritableDatabase();
        // The cursor is returned unpositioned and open, and the caller must close it.
        return db.query(table.getTableName(), cols, where, selectionArgs, null, null, null);
    }

    /** Reassigns all notes from sourceFolder to targetFolder and deletes the source. */
    static void mergeFolders(Folder2 targetFolder,
                             GNotesDatabaseHelper helper, Folder2 sourceFolder) {
        // The notes are moved first, so the source folder is deleted only after they no longer
        // point at it. The two steps are separate, with no surrounding transaction.
        long sourceId = sourceFolder.rowId;
        long targetId = targetFolder.rowId;
        ContentValues updateValues = new ContentValues();
        updateValues.put(NoteColumn.folder_id.name(), targetId);
        // Every moved note is set to _status 1, whatever user or deleted value it has, because the
        // clause filters only on folder_id.
        updateValues.put(NoteColumn._status.name(), 1);
        String where = NoteColumn.folder_id.name() + "=?";
        String[] args = new String[]{String.valueOf(sourceId)};
        table.updateRowsRaw(updateValues, where, args, helper);
        Folder2.deleteById(sourceFolder.rowId, helper);
    }

    public static boolean assignSid(Note2 note, String id, String sid, long userId, GNotesDatabaseHelper helper) {
        boolean result = false;
        // The row is found by its current noteId alone, with no user filter, and rewritten with
        // the new _id, sId, user and _status 0. Both ids must be non-empty, but sid may be null.
        if (!TextHelper.isAnyEmpty(note.noteId, id)) {
            ContentValues values = new ContentValues();
            values.put(NoteColumn.sId.name(), sid);
            values.put(NoteColumn._id.name(), id);
            values.put(NoteColumn._status.name(), 0);
            values.put(NoteColumn.user_id.name(), userId);
            String where = NoteColumn._id.name() + "=?";
            String[] args = {note.noteId};
            int updated = table.updateRowsRaw(values, where, args, helper);
            if (updated > 0) result = true;
        }
        return result;
    }

    /** Returns the count of all notes, including deleted and unassigned-user ones. */
    public static int countAll(GNotesDatabaseHelper helper) {
        // Counts every row of the note table, whatever its user, deleted value or status.
        Cursor c = null;
        try {
            SQLiteDatabase db = helper.getWritableDatabase();
            c = db.rawQuery("select count(*) from note", null);
            c.moveToFirst();
            return c.getInt(0);
        } finally {
            if (c != null) {
                c.close();
            }
        }
    }

    /** Returns the count of active (non-deleted) notes for the given user. */
    public static int countActive(long userId, GNotesDatabaseHelper helper) {
        // Counts rows of the user whose _deleted is 0, with both values bound as arguments.
        StringBuilder query = new StringBuilder()
                .append("select count(*) from note")
                .append(" where ")
                .append(NoteColumn.user_id.name()).append(" = ?")
                .append(" and ")
                .append(NoteColumn._deleted.name()).append(" = ?");
        Cursor c = null;
        try {
            SQLiteDatabase db = helper.getWritableDatabase();
            c = db.rawQuery(query.toString(),
                    new String[]{String.valueOf(userId), "0"});
            c.moveToFirst();
            return c.getInt(0);
        } finally {
            if (c != null) {
                c.close();
            }
        }
    }

    public static int countVisible(long userId, GNotesDatabaseHelper helper) {
        // Excludes notes in folders of this user whose _deleted is 2. A note with no matching
        // folder row is still counted.
        StringBuilder query = new StringBuilder()
                .append("select count(*) from note")
                .append(" where ")
                .append(NoteColumn.user_id).append(" = ")
                .append(userId)
                .append(" and ")
                .append(NoteColumn._deleted.name()).append(" = 0")
                .append(" and ")
                .append(NoteColumn.folder_id.name()).append(" NOT IN ")
                .append("( select ")
                .append(FolderColumn._id.name())
                .append(" from folder")
                .append(" where ")
                .append(FolderColumn.user_id.name()).append(" = ").append(userId)
                .append(" and ")
                .append(FolderColumn._deleted.name()).append(" = 2")
                .append(" )");
        // The folder column and the id collection from AppLock.getUnlockedNoteIds() are passed to
        // SqlClauseBuilder.appendNotInLongs, which extends the query before it runs.
        String qualifiedColumn = NoteColumn.folder_id.getQualifiedName();
        AppLock.getInstance();
        SqlClauseBuilder.appendNotInLongs(query, qualifiedColumn,
                AppLock.getUnlockedNoteIds());
        Cursor c = null;
        try {
            SQLiteDatabase db = helper.getWritableDatabase();
            c = db.rawQuery(query.toString(), null);
            if (c == null) {
                return 0;
            }
            // An empty cursor falls through to the final return 0.
            if (c.moveToFirst()) {
                return c.getInt(0);
            }
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return 0;
    }

    public static int countUserNotes(long userId, GNotesDatabaseHelper helper) {
        StringBuilder query = new StringBuilder()
                .append("select count(*) from note")
                .append(" where ")
                .append(NoteColumn.user_id).append(" = ")
                .append(userId)
                .append(" and ")
                .append(NoteColumn._deleted.name()).append(" = 0");

        // This excludes notes whose folder_id equals the _id of any folder row of this user,
        // whatever that folder's state. Only notes in folder ids with no such row, for example a
        // folder 0 without a row, are counted.
        query.append(" and ")
                .append(NoteColumn.folder_id.name()).append(" NOT IN ")
                .append("( select ")
                .append(FolderColumn._id.name())
                .append(" from folder")
                .append(" where ")
                .append(FolderColumn.user_id.name()).append(" = ").append(userId).append(" )");
        Cursor c = null;
        try {
            SQLiteDatabase db = helper.getWritableDatabase();
            c = db.rawQuery(query.toString(), null);
            if (c == null) {
                return 0;
            }
            if (c.moveToFirst()) {
                return c.getInt(0);
            }
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return 0;
    }

    /** Returns the count of active notes in the given folder. */
    static int countInFolder(long folderId, GNotesDatabaseHelper helper) {
        // The folder id is inlined as a number. No user filter is applied, so notes of any user in
        // that folder are counted.
        Cursor c = null;
        StringBuilder query = new StringBuilder()
                .append("select count(*) from note")
                .append(" where ")
                .append(NoteColumn.folder_id.name()).append(" = ").append(folderId)
                .append(" and ")
                .append(NoteColumn._deleted.name()).append(" = 0");
        try {
            SQLiteDatabase db = helper.getWritableDatabase();
            c = db.rawQuery(query.toString(), null);
            if (c == null) {
                return 0;
            }
            if (c.moveToFirst()) {
                return c.getInt(0);
            }
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return 0;
    }

    /** Inserts the note keeping its etag and status, and sets reminderId from the new row. */
    public static Note2 update(Note2 note, GNotesDatabaseHelper helper) {
        // Only a null id is replaced here. insert() also replaces ids that are not in
        // email-address form.
        if (note.noteId == null) {
            note.noteId = EmailAddressUtils.toEmailAddress(null);
        }
        ContentValues values = toContentValues(note);
        // Unlike insert, the note's own etag and status are stored, so a row copied from the
        // server keeps its sync state.
        values.put(NoteColumn.etag.name(), note.etag);
        values.put(NoteColumn._status.name(), note.status);
        long id = table.insertRow(values, helper);
        note.reminderId = id;
        return note;
    }

    /**
     * Gives the note with the given server id a newly generated id and sid,
     * moving its checklist items and attachments to the new id.
     */
    public static boolean replaceId(String sid, long userId, GNotesDatabaseHelper helper) {
        // The note is found through findBySidForUser, so a deleted note with that sid is not found
        // and the method returns false.
        boolean result = false;
        Note2 note = Note2.findBySidForUser(sid, userId, helper);
        if (note != null) {
            result = true;
            String id = EmailAddressUtils.toEmailAddress(null);
            String nsid = EmailAddressUtils.extractId(id);
            // The checklist items and attachments are moved to the new id before the note row
            // changes. Their results are not checked, and the return value depends only on the
            // note update.
            ChecklistItem.reassignNote(note.noteId, id, userId, helper);
            Attachment2.assignNoteId(note.noteId, id, userId, helper);
            ContentValues updateValues = new ContentValues();
            updateValues.put(NoteColumn.sId.name(), nsid);
            updateValues.put(NoteColumn._status.name(), 0);
            updateValues.put(NoteColumn._id.name(), id);
            String[] updateArgs = {note.noteId, String.valueOf(userId)};
            // The row is matched by its old id and the user, and gets the new _id, the derived sId
            // and _status 0.
            int updated = table.updateRowsRaw(updateValues, WHERE_ID_AND_USER, updateArgs, helper);
            if (updated <= 0) result = false;
        }
        return result;
    }

    /** Returns all notes with a reminder time falling in the interval [start, end). */
    public static List<Note2> findDueBetween(long start, long end, GNotesDatabaseHelper helper) {
        // The half-open range counts a reminder at exactly start but not one at end. Example:
        // start 1000, end 2000 selects 1000 through 1999. No user filter applies.
        String sel = NoteColumn.reminder_time.getQualifiedName() + " >= ?"
                + " and " + NoteColumn.reminder_time.getQualifiedName() + " < ?"
                + " and " + NoteColumn._deleted.getQualifiedName() + " = 0";
        String[] selArgs = new String[]{String.valueOf(start), String.valueOf(end)};
        // Ordering by reminder_time with no direction sorts ascending, so the earliest reminder
        // comes first.
        String sOrder = NoteColumn.reminder_time.getQualifiedName();

        return queryOrdered(sel, selArgs, sOrder, helper);
    }

    public static void updateSyncInfo(String etag, long userId, String sid, GNotesDatabaseHelper helper) {
        ContentValues values = new ContentValues();
        values.put(NoteColumn.etag.name(), etag);
        values.put(NoteColumn._status.name(), 2);
        values.put(NoteColumn.sId.name(), sid);
        StringBuffer where = new StringBuffer();
        where.append(NoteColumn._id.name()).append("=? and ").append(NoteColumn.user_id.name()).append(" = ?");
        // The local row id is rebuilt from the server id through EmailAddressUtils.toEmailAddress.
        // The row is found only if the note id was formed that same way.
        String id = EmailAddressUtils.toEmailAddress(sid);
        String[] args = {id, String.valueOf(userId)};
        table.updateRowsRaw(values, where.toString(), args, helper);
    }

    /** Returns a deep copy of this note including all attachments, checklist items, and tags. */
    public final Note2 copy() {
        // Each attachment, checklist item and tag is copied with its own copy constructor.
        // Changing the copy's lists or elements does not affect this note.
        Note2 noteCopy = new Note2(this);
        List<Attachment2> attachments = new ArrayList<Attachment2>();
        for (Attachment2 attachment : this.attachments) {
            attachments.add(new Attachment2(attachment));
        }
        noteCopy.attachments = attachments;
        List<ChecklistItem> checklistItems = new ArrayList<ChecklistItem>();
        for (ChecklistItem item : this.checklist) {
            checklistItems.add(new ChecklistItem(item));
        }
        // The cast is valid because checklistItems was created as an ArrayList.
        noteCopy.checklist = (ArrayList<ChecklistItem>) checklistItems;
        List<Tag2> extras = new ArrayList<Tag2>();
        for (Tag2 tag : this.extras) {
            extras.add(new Tag2(tag));
        }
        noteCopy.extras = extras;
        return noteCopy;
    }

    public final boolean isChecklist() {
        return this.kind == Kind.CHECKLIST;
    }

    public final boolean isReminderUpcoming() {
        // A note with no reminder (reminderTime 0) is never upcoming. Otherwise the reminder must
        // lie after the current wall-clock time in milliseconds.
        return hasReminder() && this.reminderTime > System.currentTimeMillis();
    }

    public final boolean hasReminder() {
        return this.reminderTime > 0;
    }

    public static String joinChecklist(List<ChecklistItem> checklist) {
        String content = "";
        // A list holding only an unsaved item (rowId below 0) with an empty title gives "". An
        // empty list also gives "", because the loop does not run.
        if (checklist.size() == 1 && checklist.get(0).rowId < 0
                && TextUtils.isEmpty(checklist.get(0).title)) {
            // Keep an empty content
        } else {
            boolean isFirst = true;
            StringBuffer buff = new StringBuffer();
            // Titles are joined with a newline, and null titles count as "". Example: header
            // "Groceries" plus items "milk" and null gives "Groceries\nmilk\n". The queries
            // rebuild the header from the first line of content.
            for (ChecklistItem c : checklist) {
                if (!isFirst) {
                    buff.append("\n");
                } else {
                    isFirst = false;
                }
                buff.append(c.title == null ? "" : c.title);
            }
            content = buff.toString();
        }
        return content;
    }

    @Override
    public final boolean isServerBacked() {
        // With no account logged in, a note counts as server-backed as soon as it has a non-empty
        // sid. Logged in, the decision is left to SyncMetadata.
        if (GNotesApplication.getInstance().getAccount().isLoggedIn()) {
            return super.isServerBacked();
        } else {
            return !TextUtils.isEmpty(sid);
        }
    }

    // ── Bulk server ID lookups ───────────────────────────────────────────────

    public static Map<String, Note2> findBySids(Set<String> sids, long userId, GNotesDatabaseHelper helper) {
        // An empty sid set returns an empty map without a query.
        Map<String, Note2> notesMap = new HashMap<>();
        if (!sids.isEmpty()) {
            StringBuilder where = new StringBuilder();
            where.append(NoteColumn.user_id.getQualifiedName())
                    .append(" = ? and ")
                    .append(NoteColumn.sId.getQualifiedName()).append(" NOT NULL");
            // The IN condition over the given server ids is added by
            // SqlClauseBuilder.appendInStrings. The user id is the only bound argument.
            SqlClauseBuilder.appendInStrings(where, NoteColumn.sId.getQualifiedName(), sids);
            String[] selectionArgs = new String[]{String.valueOf(userId)};
            List<Note2> notes = queryWithDetails(where.toString(), selectionArgs, null, true, helper);
            Note2 note;
            if (!notes.isEmpty()) {
                // The put runs in the loop's update clause, after next() has set note, so every
                // returned note is stored under its sid. If two notes share a sid, the later one
                // in created_time desc order replaces the earlier.
                for (Iterator<Note2> iterator = notes.iterator(); iterator.hasNext(); notesMap.put(note.sid, note)) {
                    note = iterator.next();
                }
            }
        }
        return notesMap;
    }

    public static void ensureSid(Note2 currentNote, GNotesDatabaseHelper helper) {
        // An id that is not in email-address form is replaced by a fresh one. DeleteTask runs in a
        // transaction with the old id, the new id and the user before the object and the sId
        // column are updated.
        if (EmailAddressUtils.isNotEmailAddress(currentNote.noteId)) {
            String id = EmailAddressUtils.toEmailAddress(null);
            helper.runInTransaction(new DeleteTask(currentNote.noteId, id, currentNote.userId));
            currentNote.noteId = id;
            currentNote.sid = EmailAddressUtils.extractId(currentNote.noteId);
            // updateSid finds the row by the new id, so it changes a row only if one already
            // exists under that id.
            updateSid(currentNote.sid, currentNote.noteId, currentNote.userId, helper);
        }
        // This also runs after the branch above, but there sid was just set, so it only acts for
        // email-form ids that had no sid yet.
        if (TextUtils.isEmpty(currentNote.sid)) {
            currentNote.sid = EmailAddressUtils.extractId(currentNote.noteId);
            updateSid(currentNote.sid, currentNote.noteId, currentNote.userId, helper);
        }
    }

    private static boolean updateSid(String sid, String id, long userId, GNotesDatabaseHelper helper) {
        boolean result = false;
        // An empty id writes nothing and returns false. sid may be null, which clears the column.
        if (!TextHelper.isAnyEmpty(id)) {
            ContentValues values = new ContentValues();
            values.put(NoteColumn.sId.name(), sid);
            StringBuilder where = new StringBuilder();
            where.append(NoteColumn._id.name())
                    .append(" = ?")
                    .append(" and ")
                    .append(NoteColumn.user_id.name())
                    .append(" = ?");
            String[] args = {id, String.valueOf(userId)};
            int updated = table.updateRowsRaw(values, where.toString(), args, helper);
            if (updated > 0) result = true;
        }
        return result;
    }

    public static void setStatusByFolder(long folderId, GNotesDatabaseHelper helper) {
        // Every note in the folder is set to _status 1, across all users and including deleted
        // notes.
        ContentValues updateValues = new ContentValues();
        updateValues.put(NoteColumn._status.name(), 1);
        String where = NoteColumn.folder_id.name() + " = ?";
        String[] args = new String[]{String.valueOf(folderId)};
        table.updateRowsRaw(updateValues, where, args, helper);
    }

    // ── Local ID lookups ───────────────────────────────────────────────────

    /**
     * Returns a map of sid → localId for the given server IDs.
     */
    public static Map<String, String> mapIdsBySid(Set<String> sids, long userId, GNotesDatabaseHelper helper) {
        // An empty set returns an empty map without a query. The rows are not filtered on
        // _deleted.
        Map<String, String> idMap = new HashMap<String, String>();
        if (!sids.isEmpty()) {
            StringBuilder whereBuilder = new StringBuilder();
            whereBuilder.append(NoteColumn.user_id.getQualifiedName()).append(" = ?");
            SqlClauseBuilder.appendInStrings(whereBuilder, NoteColumn.sId.getQualifiedName(), sids);
            String[] selectionArgs = new String[]{String.valueOf(userId)};
            String[] cols = new String[]{
                    NoteColumn._id.getQualifiedName(),
                    NoteColumn.sId.getQualifiedName()
            };
            Cursor cursor = null;
            try {
                cursor = table.queryColumns(cols, whereBuilder.toString(), selectionArgs, helper);
                if (cursor != null && cursor.moveToFirst()) {
                    do {
                        // Column 1 is sId and column 0 is _id, in the order of cols. A sid seen
                        // twice keeps the id of the later row.
                        idMap.put(cursor.getString(1), cursor.getString(0));
                    } while (cursor.moveToNext());
                }
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
        return idMap;
    }

    public static void updateStatusOnly(Note2 note, GNotesDatabaseHelper helper) {
        // Matches by note id only, with no user filter, and writes just the note's status through
        // updateRows.
        if (!TextHelper.isAnyEmpty(note.noteId)) {
            ContentValues updateValues = new ContentValues();
            updateValues.put(NoteColumn._status.name(), note.status);
            StringBuilder whereBuilder = new StringBuilder();
            whereBuilder.append(NoteColumn._id.name()).append(" = ?");
            String[] queryArgs = new String[]{note.noteId};
            table.updateRows(updateValues, whereBuilder.toString(), queryArgs, helper);
        }
    }

    /**
     * Checks if there are any notes modified after the given time.
     */
    public static boolean hasModifiedSince(long lastSyncTime, GNotesDatabaseHelper helper) {
        // Counts rows of every user, including deleted ones, so any newer modified_time makes this
        // true.
        boolean result = false;
        StringBuilder sql = new StringBuilder();
        sql.append("select count(*) from note");
        sql.append(" where ").append(NoteColumn.modified_time.name()).append(" > ?");
        Cursor cursor = null;
        try {
            SQLiteDatabase db = helper.getWritableDatabase();
            cursor = db.rawQuery(sql.toString(), new String[]{String.valueOf(lastSyncTime)});
            if (cursor != null && cursor.moveToFirst()) {
                result = cursor.getInt(0) > 0;
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return result;
    }

    /**
     * Returns IDs of all active notes for a user.
     */
    static Collection<String> findIdsForUser(long userId, GNotesDatabaseHelper helper) {
        // The result is a HashSet, so the ids come back unordered and without duplicates. Null or
        // empty ids are skipped.
        StringBuilder where = new StringBuilder()
                .append(NoteColumn.user_id.name()).append(" = ? and ")
                .append(NoteColumn._deleted.name()).append(" = ?");
        String[] args = new String[]{
                String.valueOf(userId),
                "0"
        };
        Cursor cur = null;
        Collection<String> ids = null;
        try {
            ids = new HashSet<String>();
            SQLiteDatabase db = helper.getWritableDatabase();
            cur = db.query("note",
                    new String[]{NoteColumn._id.name()},
                    where.toString(), args, null, null, null);
            if (cur != null && cur.moveToFirst()) {
                do {
                    String id = cur.getString(0);
                    if (!TextUtils.isEmpty(id)) ids.add(id);
                } while (cur.moveToNext());
            }
        } finally {
            if (cur != null) cur.close();
        }
        return ids;
    }

    /**
     * Returns a list of note counts grouped by {@code folder_id} for a user.
     * Each element is the count of active notes in a distinct folder.
     */
    public static List<Integer> countByFolder(long userId, GNotesDatabaseHelper helper) {
        // Grouping by folder_id gives one row per folder. The list holds only the counts, in
        // cursor order, and does not say which folder each count belongs to.
        String[] columns = new String[]{
                NoteColumn._id.name(),
                NoteColumn.folder_id.name(),
                "COUNT (" + NoteColumn.folder_id.name() + ") AS noteCount"
        };
        String whereClause =
                NoteColumn.user_id.name() + " = ? and " + NoteColumn._deleted.name() + " =?";
        String[] queryArgs = new String[]{
                String.valueOf(userId), "0"
        };
        Cursor cursor = null;
        List<Integer> counts = null;
        try {
            counts = new ArrayList<Integer>();
            SQLiteDatabase db = helper.getWritableDatabase();
            cursor = db.query("note",
                    columns, whereClause, queryArgs,
                    NoteColumn.folder_id.name(), null, null);
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    // The count is read through its alias noteCount, so the _id and folder_id
                    // columns do not affect it.
                    int count = cursor.getInt(cursor.getColumnIndex("noteCount"));
                    counts.add(count);
                } while (cursor.moveToNext());
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return counts;
    }

    @Override
    public final String toString() {
        // The full content and content_old go into the string, followed by the attachment and
        // checklist lists and the SyncMetadata text from super.toString().
        return "Note{" +
                "id='" + noteId + '\'' +
                ", reminderId=" + reminderId +
                ", userId=" + userId +
                ", folderId=" + folderId +
                ", folderName='" + folderName + '\'' +
                ", kind=" + kind +
                ", content='" + content + '\'' +
                ", content_old='" + contentOld + '\'' +
                ", location='" + location + '\'' +
                ", isAttach=" + hasAttach +
                ", reminderTime=" + reminderTime +
                ", repeatFlag=" + repeatFlag +
                ", attachments=" + attachments +
                ", checklist=" + checklist +
                ", folderSid='" + folderSid + '\'' +
                "} " + super.toString();
    }
}
