/*
 * Wraps a key, a value and a timestamp. When map runs, it passes all three to ChecklistItem, then
 * Attachment2, then Note2 in that order, and returns true whatever those calls did.
 */
package org.quadarix.gnotes.attachment;

import org.quadarix.gnotes.data.GNotesDatabaseHelper;
import org.quadarix.gnotes.data.RowMapper;

final class DeleteTask implements RowMapper {

    final String key;
    final String value;
    final long timestamp;

    DeleteTask(String key, String value, long timestamp) {
        this.key = key;
        this.value = value;
        this.timestamp = timestamp;
    }

    @Override
    public final Object map(GNotesDatabaseHelper dbHelper) {
        ChecklistItem.reassignNote(key, value, timestamp, dbHelper);
        Attachment2.assignNoteId(key, value, timestamp, dbHelper);
        Note2.changeId(key, value, timestamp, dbHelper);
        return true;
    }
}
