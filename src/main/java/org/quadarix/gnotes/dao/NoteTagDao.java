/*
 * Keeps the links between notes and tags in the Note_Tag table, one row per note id and tag id
 * under a user_id. Each link carries two flags: _deleted, where 0 means live and 2 means marked
 * deleted, and _status, which markDeleted sets to 1 and markNoteDeleted sets to 2. Most readers
 * filter on _deleted = 0 and group rows into maps keyed by note id. NoteRecord serves as the row
 * holder: save and fromCursor map its title to note_id, created time to tag_id, content to tag_sid
 * and folder id to user_id. Removal is either a flag update or a physical delete.
 */
package org.quadarix.gnotes.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.quadarix.gnotes.GNotesApplication;
import org.quadarix.gnotes.attachment.NoteRecord;
import org.quadarix.gnotes.data.NoteTagColumn;
import org.quadarix.gnotes.data.TableDef;
import org.quadarix.gnotes.util.SqlClauseBuilder;

public final class NoteTagDao extends BaseDao {

    /**
     * Static and shared; fromCursor reads columns by NoteTagColumn ordinal, so the cursor's column
     * order must follow that enum.
     */
    public static final TableDef noteTagTable =
            new TableDef("Note_Tag", NoteTagColumn.values());

    public NoteTagDao() {
        // Takes the database from the application singleton, so the application instance and its
        // database must exist before any NoteTagDao is built.
        super(GNotesApplication.getInstance().getDatabase());
    }

    public List<String> getNoteIds(long tagId, long id) {
        final StringBuilder selection = new StringBuilder();
        selection
                .append(NoteTagColumn.user_id.name())
                .append(" = ? and ")
                .append(NoteTagColumn.tag_id.name())
                .append(" = ? and ")
                .append(NoteTagColumn._deleted.name())
                .append(" = ?");
        // The first argument fills user_id and the second fills tag_id; the literal 0 keeps only
        // links that are not marked deleted.
        final String[] args = new String[]{String.valueOf(tagId), String.valueOf(id), "0"};
        final List<String> noteIds = new ArrayList<>();
        Cursor cursor = null;
        try {
            cursor =
                    noteTagTable.queryColumns(
                            new String[]{NoteTagColumn.note_id.name()},
                            selection.toString(),
                            args,
                            this.helper);
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    // Column 0 is note_id, the only column requested.
                    final String noteId = cursor.getString(0);
                    // Null or empty note ids are skipped rather than added.
                    if (!TextUtils.isEmpty(noteId)) {
                        noteIds.add(noteId);
                    }
                } while (cursor.moveToNext());
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return noteIds;
    }

    public List<Long> getTagIds(long tagId, String id) {
        final StringBuilder selection = new StringBuilder();
        selection
                .append(NoteTagColumn.user_id.name())
                .append(" = ? and ")
                .append(NoteTagColumn.note_id.name())
                .append(" = ? and ")
                .append(NoteTagColumn._deleted.name())
                .append(" = ?");
        // The first argument fills user_id and id fills note_id; only live links (_deleted = 0)
        // match.
        final String[] args = new String[]{String.valueOf(tagId), id, "0"};
        final List<Long> tagIds = new ArrayList<>();
        Cursor cursor = null;
        try {
            cursor =
                    noteTagTable.queryColumns(
                            new String[]{NoteTagColumn.tag_id.name()},
                            selection.toString(),
                            args,
                            this.helper);
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    final long noteId = cursor.getLong(0);
                    // A tag_id of 0 or less is skipped, so only positive ids are returned.
                    if (noteId > 0) {
                        tagIds.add(noteId);
                    }
                } while (cursor.moveToNext());
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return tagIds;
    }

    public NoteRecord save(final NoteRecord record) {
        final ContentValues values = new ContentValues();
        values.put(NoteTagColumn.note_id.name(), record.getTitle());
        values.put(NoteTagColumn.tag_id.name(), record.getCreatedTime());
        values.put(NoteTagColumn.tag_sid.name(), record.getContent());
        values.put(NoteTagColumn.user_id.name(), record.getFolderId());
        values.put(NoteTagColumn._status.name(), record.getStatus());
        // The row id from insertRow is written back onto the passed record, which is also
        // returned; _deleted is not among the inserted values.
        record.setId(noteTagTable.insertRow(values, this.helper));
        return record;
    }

    public void markDeleted(long accountId, final List<String> noteIds, final List<Long> tagIds) {
        final StringBuilder selection = new StringBuilder();
        // Only accountId is a bound argument; the note id and tag id clauses both come from the
        // builder and are appended to one where clause.
        selection.append(NoteTagColumn.user_id.name()).append(" = ? ");
        SqlClauseBuilder.appendInStrings(selection, NoteTagColumn.note_id.name(), noteIds);
        SqlClauseBuilder.appendInLongs(selection, NoteTagColumn.tag_id.name(), tagIds);
        final String[] args = new String[]{String.valueOf(accountId)};
        final ContentValues values = new ContentValues();
        // Flags rather than deletes: _deleted becomes 2 and _status becomes 1, so the rows stay in
        // the table but drop out of queries that require _deleted = 0.
        values.put(NoteTagColumn._deleted.name(), 2);
        values.put(NoteTagColumn._status.name(), 1);

        // Nothing is returned, so callers cannot tell how many rows changed.
        noteTagTable.updateRows(values, selection.toString(), args, this.helper);
    }

    public Map<String, Map<Long, NoteRecord>> getTagsByNote(long tagId, final List<String> noteIds) {
        final StringBuilder selection = new StringBuilder();
        selection.append(NoteTagColumn.user_id.name()).append(" = ? ");
        SqlClauseBuilder.appendInStrings(selection, NoteTagColumn.note_id.name(), noteIds);
        // tagId is bound to user_id. Deleted links are not filtered out here, so the result also
        // holds rows with _deleted = 2.
        final String[] args = new String[]{String.valueOf(tagId)};
        final Map<String, Map<Long, NoteRecord>> map = new HashMap<>();
        Cursor cursor = null;
        try {
            cursor = noteTagTable.queryWithSelection(selection.toString(), args, this.helper);
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    // fromCursor reads every column by ordinal, so this query must return the full
                    // row, not a subset of columns.
                    final NoteRecord record = fromCursor(cursor);
                    // Groups by note id, then by tag id; a second row with the same note id and
                    // tag id replaces the first.
                    if (map.containsKey(record.getTitle())) {
                        map.get(record.getTitle()).put(record.getCreatedTime(), record);
                    } else {
                        final Map<Long, NoteRecord> tags = new HashMap<>();
                        tags.put(record.getCreatedTime(), record);
                        map.put(record.getTitle(), tags);
                    }
                } while (cursor.moveToNext());
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return map;
    }

    private static NoteRecord fromCursor(final Cursor cursor) {
        final NoteRecord record = new NoteRecord();
        record.setId(cursor.getLong(NoteTagColumn._id.ordinal()));
        record.setCreatedTime(cursor.getLong(NoteTagColumn.tag_id.ordinal()));
        record.setContent(cursor.getString(NoteTagColumn.tag_sid.ordinal()));
        record.setFolderId(cursor.getLong(NoteTagColumn.user_id.ordinal()));
        record.setTitle(cursor.getString(NoteTagColumn.note_id.ordinal()));
        // Only the value 2 counts as deleted; 0 or any other value reads as not deleted.
        record.setDeleted(cursor.getInt(NoteTagColumn._deleted.ordinal()) == 2);
        record.setStatus(cursor.getInt(NoteTagColumn._status.ordinal()));
        return record;
    }

    public void restore(long id) {
        ContentValues values = new ContentValues();
        // Only _deleted is reset to 0; _status keeps whatever markDeleted or markNoteDeleted set.
        values.put(NoteTagColumn._deleted.name(), 0);

        StringBuilder selection = new StringBuilder();
        // Matches the single row with this primary key, regardless of user.
        selection.append(NoteTagColumn._id.name()).append(" = ? ");
        final String[] args = new String[]{String.valueOf(id)};
        noteTagTable.updateRows(values, selection.toString(), args, this.helper);
    }

    public Map<Long, Integer> countByTag(long userId) {
        StringBuilder selection = new StringBuilder();
        selection
                .append(NoteTagColumn.user_id.name())
                .append(" = ? and ")
                .append(NoteTagColumn._deleted.name())
                .append(" = ?");
        // Bound to user_id and _deleted, so only this user's live links are counted.
        final String[] args = new String[]{String.valueOf(userId), "0"};
        Map<Long, Integer> map = new HashMap<>();
        Cursor cursor = null;
        try {
            cursor =
                    noteTagTable.queryColumns(new String[]{NoteTagColumn.tag_id.name(), NoteTagColumn.note_id.name()}
                            , selection.toString()
                            , args, this.helper);
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    // Counts live rows per tag id, and a tag seen for the first time starts at 1;
                    // rows for tags 5, 5 and 7 give {5=2, 7=1}.
                    final long tag_id = cursor.getLong(0);
                    if (map.containsKey(tag_id)) {
                        int i = map.get(tag_id);
                        map.put(tag_id, i + 1);
                    } else {
                        map.put(tag_id, 1);
                    }
                } while (cursor.moveToNext());
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return map;
    }

    public void deleteNoteTag(String noteId, long tagId) {
        final StringBuilder selection = new StringBuilder();
        selection
                .append(NoteTagColumn.user_id.name())
                .append(" = ? and ")
                .append(NoteTagColumn.note_id.name())
                .append(" = ?");
        // tagId is bound to user_id and noteId to note_id, so every row of that note under that
        // user is physically removed, whatever its flags.
        final String[] args = new String[]{String.valueOf(tagId), noteId};
        noteTagTable.deleteRows(selection.toString(), args, this.helper);
    }

    public void deleteTag(long tagId, long userId) {
        final StringBuilder selection = new StringBuilder();
        selection
                .append(NoteTagColumn.user_id.name())
                .append(" = ? and ")
                .append(NoteTagColumn.tag_id.name())
                .append(" = ?");
        // Physically removes every row for this tag under this user, whether live or flagged.
        final String[] args = new String[]{String.valueOf(userId), String.valueOf(tagId)};
        noteTagTable.deleteRows(selection.toString(), args, this.helper);
    }

    public Set<String> getActiveNoteIds(long tagId) {
        final StringBuilder selection = new StringBuilder();
        selection
                .append(NoteTagColumn.user_id.name())
                .append(" = ? and ")
                .append(NoteTagColumn._status.name())
                .append(" <> ?");
        // tagId is bound to user_id; rows whose _status is 2 are left out, and the set drops
        // duplicate note ids.
        final String[] args = new String[]{String.valueOf(tagId), "2"};
        final Set<String> noteIds = new HashSet<String>();
        Cursor cursor = null;
        try {
            cursor =
                    noteTagTable.queryColumns(
                            new String[]{NoteTagColumn.note_id.name()},
                            selection.toString(),
                            args,
                            this.helper);
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    // A null note_id is added as a null entry of the set.
                    noteIds.add(cursor.getString(0));
                } while (cursor.moveToNext());
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return noteIds;
    }

    public Map<String, List<String>> getTagSidsByNote(long id, final Collection<String> noteIds) {
        final Map<String, List<String>> map = new HashMap<>();
        final StringBuilder selection = new StringBuilder();
        selection.append(NoteTagColumn.user_id.name())
                .append(" = ? and ")
                .append(NoteTagColumn._deleted.name()).append(" = ?");
        // Only live links are read; the builder appends the note id restriction after the two
        // bound conditions.
        SqlClauseBuilder.appendInStrings(selection, NoteTagColumn.note_id.name(), noteIds);
        final String[] args = new String[]{String.valueOf(id), "0"};
        Cursor cursor = null;
        try {
            cursor =
                    noteTagTable.queryColumns(
                            new String[]{NoteTagColumn.note_id.name(),NoteTagColumn.tag_sid.name()},
                            selection.toString(),
                            args,
                            this.helper);
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    final String noteId = cursor.getString(0);
                    final String tagId=cursor.getString(1);
                    // Collects tag sids per note id in row order; duplicates are kept in the list.
                    if (map.containsKey(noteId)){
                        map.get(noteId).add(tagId);
                    }else{
                        List<String> tagIds=new ArrayList<>();
                        tagIds.add(tagId);
                        map.put(noteId,tagIds);
                    }
                } while (cursor.moveToNext());
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return map;
    }

    public Map<String, List<Long>> getNoteTagIds(long id) {
        final Map<String, List<Long>> map = new HashMap<>();
        final StringBuilder selection = new StringBuilder();
        selection.append(NoteTagColumn.user_id.name())
                .append(" = ? and ")
                .append(NoteTagColumn._deleted.name()).append(" = ?");
        // Same grouping as getTagSidsByNote, but over all of the user's live links and with
        // numeric tag ids.
        final String[] args = new String[]{String.valueOf(id), "0"};
        Cursor cursor = null;
        try {
            cursor =
                    noteTagTable.queryColumns(
                            new String[]{NoteTagColumn.note_id.name(),NoteTagColumn.tag_id.name()},
                            selection.toString(),
                            args,
                            this.helper);
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    final String noteId = cursor.getString(0);
                    final long tagId=cursor.getLong(1);
                    if (map.containsKey(noteId)){
                        map.get(noteId).add(tagId);
                    }else{
                        List<Long> tagIds=new ArrayList<>();
                        tagIds.add(tagId);
                        map.put(noteId,tagIds);
                    }
                } while (cursor.moveToNext());
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return map;
    }

    public Map<String, List<NoteRecord>> getTagsByNoteIds(long tagId, final Collection<String> noteIds) {
        final StringBuilder selection = new StringBuilder();
        selection.append(NoteTagColumn.user_id.name()).append(" = ? ");
        SqlClauseBuilder.appendInStrings(selection, NoteTagColumn.note_id.name(), noteIds);
        // tagId is bound to user_id; unlike getTagSidsByNote, rows of any _deleted value are
        // returned, each as a full NoteRecord.
        final String[] args = new String[]{String.valueOf(tagId)};
        final Map<String, List<NoteRecord>> map = new HashMap<>();
        Cursor cursor = null;
        try {
            cursor = noteTagTable.queryWithSelection(selection.toString(), args, this.helper);
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    final NoteRecord record = fromCursor(cursor);
                    // Every row is kept, so a note linked twice to one tag appears twice in its
                    // list.
                    if (map.containsKey(record.getTitle())) {
                        map.get(record.getTitle()).add(record);
                    } else {
                        final List<NoteRecord> tags = new ArrayList<>();
                        tags.add(record);
                        map.put(record.getTitle(), tags);
                    }
                } while (cursor.moveToNext());
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return map;
    }

    public void deleteByNoteAndTagSid(String noteId, String tagSid, long userId) {
        final StringBuilder selection = new StringBuilder();
        selection
                .append(NoteTagColumn.user_id.name())
                .append(" = ? and ")
                .append(NoteTagColumn.tag_sid.name())
                .append(" = ? and ")
                .append(NoteTagColumn.note_id.name())
                .append(" = ?");
        // Removes only rows that match the user, the tag sid and the note id together.
        final String[] args = new String[]{String.valueOf(userId), tagSid, noteId};
        noteTagTable.deleteRows(selection.toString(), args, this.helper);
    }

    public void softDeleteNote(String noteId, long userId) {
        final StringBuilder selection = new StringBuilder();
        selection.append(NoteTagColumn.user_id.name())
                .append(" = ? and ")
                .append(NoteTagColumn.note_id.name())
                .append(" = ? and ")
                .append(NoteTagColumn._deleted.name())
                .append(" = ?");
        // Physically deletes this note's rows only if they are already flagged _deleted = 2, so
        // links flagged by markDeleted are purged while live ones stay.
        final String[] args = new String[]{String.valueOf(userId), noteId, "2"};
        noteTagTable.deleteRows(selection.toString(), args, this.helper);
    }

    public void markNoteDeleted(String noteId, long userId) {
        final ContentValues values = new ContentValues();
        // Sets _status to 2 on this note's rows that are not already 2, which also removes them
        // from getActiveNoteIds.
        values.put(NoteTagColumn._status.name(), 2);

        final StringBuilder whereClause = new StringBuilder();
        whereClause
                .append(NoteTagColumn.user_id.name())
                .append(" = ? and ")
                .append(NoteTagColumn.note_id.name())
                .append(" = ? and ")
                .append(NoteTagColumn._status.name())
                .append(" <> ?");

        final String[] params = new String[]{String.valueOf(userId), noteId, "2"};
        NoteTagDao.noteTagTable.updateRows(values, whereClause.toString(), params, this.helper);
    }

    public void deleteTags(List<Long> tagIds, long userId) {
        final StringBuilder selection = new StringBuilder();
        selection
                .append(NoteTagColumn.user_id.name())
                .append(" = ?");
        // Only the user id is bound; the builder appends the tag id list as a clause.
        SqlClauseBuilder.appendInLongs(selection, NoteTagColumn.tag_id.name(), tagIds);
        final String[] args = new String[]{String.valueOf(userId)};
        noteTagTable.deleteRows(selection.toString(), args, this.helper);
    }

    public void reassignUser(long userId) {
        final ContentValues values = new ContentValues();
        // Moves every row stored under user_id 0 to the given user.
        values.put(NoteTagColumn.user_id.name(), userId);

        final StringBuilder whereClause = new StringBuilder();
        whereClause.append(NoteTagColumn.user_id.name()).append(" = ?");

        final String[] params = new String[]{"0"};
        noteTagTable.updateRowsRaw(values, whereClause.toString(), params, this.helper);
    }
}
