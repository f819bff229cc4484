/*
 * Writes a synced note's checklist back to the database and hands out temporary negative ids for
 * checklist items not yet saved.
 */
package org.quadarix.gnotes.service;

import java.util.List;

import org.quadarix.gnotes.GNotesApplication;
import org.quadarix.gnotes.attachment.ChecklistItem;
import org.quadarix.gnotes.attachment.Note2;
import org.quadarix.gnotes.data.GNotesDatabaseHelper;

public final class NoteMerger {

    private GNotesDatabaseHelper database;

    // temporary ids for unsaved checklist items count down from -2
    private static int tempIdCounter = -2;

    public NoteMerger() {
        this.database = GNotesApplication.getInstance().getDatabase();
    }

    public final void mergeNote(Note2 remoteNote) {
        // Existing rows for the note are deleted first, then only items that are not new are
        // reinserted under the note's id. New items are not stored.
        ChecklistItem.deleteForNote(remoteNote.noteId, remoteNote.userId, database);
        for (ChecklistItem item : remoteNote.checklist) {
            if (!item.isNew()) {
                item.noteId = remoteNote.noteId;
                ChecklistItem.insertWithStatus(item, database);
            }
        }
    }

    public final boolean deleteNote(String noteSid, long userId) {
        List<ChecklistItem> details = ChecklistItem.listForNote(noteSid, userId, null, database);
        for (ChecklistItem item : details) {
            if (item.checked) {
                ChecklistItem.markDeleted(item, database);
            } else {
                ChecklistItem.deleteById(item.rowId, database);
            }
        }

        return true;
    }

    /**
     * Synchronized so concurrent callers never get the same id. It returns the current value and
     * then decrements it, giving -2, -3, -4 and so on.
     */
    public synchronized static int nextTempId() {
        return tempIdCounter--;
    }
}
