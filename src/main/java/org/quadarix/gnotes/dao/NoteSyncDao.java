/*
 * Stores and reads one JSON snapshot per note and user in the note_synced_json table, using the
 * static TableDef and the helper inherited from BaseDao. Writes go through toContentValues, which
 * maps a SyncRecord's time to user_id, its label to note_sid and its note to json. queryList
 * reverses that mapping when reading rows back. Update and delete address rows by the pair of
 * user_id and note_sid, and the batch lookup uses user_id plus a set of sids.
 */
package org.quadarix.gnotes.dao;

import android.content.ContentValues;
import android.database.Cursor;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.quadarix.gnotes.attachment.SyncRecord;
import org.quadarix.gnotes.data.GNotesDatabaseHelper;
import org.quadarix.gnotes.data.NoteJsonColumn;
import org.quadarix.gnotes.data.TableDef;
import org.quadarix.gnotes.util.SqlClauseBuilder;

public final class NoteSyncDao extends BaseDao {

    /**
     * Shared by every instance; its column list comes from NoteJsonColumn, whose declaration order
     * queryList depends on.
     */
    public static final TableDef noteSyncTable =
            new TableDef("note_synced_json", NoteJsonColumn.values());

    public NoteSyncDao(GNotesDatabaseHelper helper) {
        super(helper);
    }

    public SyncRecord upsert(final SyncRecord record) {
        final ContentValues values = toContentValues(record);
        // The id returned by insertRow is written back onto the same record, which is also the
        // return value, so callers may use either reference.
        record.setId(noteSyncTable.insertRow(values, this.helper));
        return record;
    }

    public boolean update(final SyncRecord record) {
        final ContentValues values = toContentValues(record);
        final StringBuilder whereClause = new StringBuilder();
        whereClause
                .append(NoteJsonColumn.user_id.name())
                .append(" = ? and ")
                .append(NoteJsonColumn.note_sid.name())
                .append(" = ?");
        // Bound in order to the two placeholders: the record's time fills user_id and its label
        // fills note_sid. Returns true only if at least one row changed.
        String[] params = {record.getTime() + "", record.getLabel()};
        return noteSyncTable.updateRows(values, whereClause.toString(), params, this.helper) > 0;
    }

    private List<SyncRecord> queryList(final String selection, final String[] params) {
        final List<SyncRecord> list = new ArrayList<>();
        Cursor cursor = null;
        try {
            cursor = noteSyncTable.queryWithSelection(selection, params, this.helper);
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    final SyncRecord record = new SyncRecord();
                    // Columns are read by enum ordinal, so this works only while the cursor
                    // returns the table's columns in NoteJsonColumn's declaration order.
                    record.setId(cursor.getLong(NoteJsonColumn._id.ordinal()));
                    record.setTime(cursor.getLong(NoteJsonColumn.user_id.ordinal()));
                    record.setLabel(cursor.getString(NoteJsonColumn.note_sid.ordinal()));
                    record.setNote(cursor.getString(NoteJsonColumn.json.ordinal()));
                    list.add(record);
                } while (cursor.moveToNext());
            }
        } finally {
            // The cursor is closed even when reading throws; a null cursor yields an empty list.
            if (cursor != null) {
                cursor.close();
            }
        }
        return list;
    }

    private static ContentValues toContentValues(final SyncRecord record) {
        final ContentValues values = new ContentValues();
        values.put(NoteJsonColumn.user_id.name(), record.getTime());
        values.put(NoteJsonColumn.note_sid.name(), record.getLabel());
        values.put(NoteJsonColumn.json.name(), record.getNote());
        return values;
    }

    public Map<String, SyncRecord> getByNoteSids(Set<String> noteSids, long userId) {
        Map<String, SyncRecord> adjMap = new HashMap<>();
        // An empty set returns an empty map without querying the database.
        if (!noteSids.isEmpty()) {
            final StringBuilder selection = new StringBuilder();
            selection.append(NoteJsonColumn.user_id.name()).append(" = ? ");
            // Only the user id is a bound argument; the sids reach the query through the clause
            // the builder appends.
            SqlClauseBuilder.appendInStrings(selection, NoteJsonColumn.note_sid.name(), noteSids);
            String[] args = new String[]{String.valueOf(userId)};
            List<SyncRecord> adjList = queryList(selection.toString(), args);
            for (SyncRecord record : adjList) {
                // Keyed by note_sid; if two rows share a sid, the row read later replaces the
                // earlier one.
                adjMap.put(record.getLabel(), record);
            }
        }
        return adjMap;
    }

    public boolean delete(long userId, String sid) {
        final StringBuilder whereClause = new StringBuilder();
        whereClause
                .append(NoteJsonColumn.user_id.name())
                .append(" = ? and ")
                .append(NoteJsonColumn.note_sid.name())
                .append(" = ?");
        String[] params = new String[]{String.valueOf(userId), sid};
        // True when at least one row for this user and sid was removed.
        return noteSyncTable.deleteRows(whereClause.toString(), params, this.helper) > 0;
    }
}
