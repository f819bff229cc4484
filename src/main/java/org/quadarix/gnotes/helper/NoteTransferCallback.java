/*
 * Runs inside a database transaction started by switchToNoteList. It applies the note, folder,
 * checklist and attachment reassignment calls to the given id in that order. It then deletes all
 * tags for that id through NoteTagStore.
 */
package org.quadarix.gnotes.helper;

import org.quadarix.gnotes.attachment.Attachment2;
import org.quadarix.gnotes.attachment.ChecklistItem;
import org.quadarix.gnotes.attachment.Folder2;
import org.quadarix.gnotes.attachment.Note2;
import org.quadarix.gnotes.data.GNotesDatabaseHelper;
import org.quadarix.gnotes.data.RowMapper;
import org.quadarix.gnotes.service.NoteTagStore;

final class NoteTransferCallback implements RowMapper {
    final NoteTransferManager owner;
    final long noteId;

    NoteTransferCallback(NoteTransferManager owner, long noteId) {
        this.owner = owner;
        this.noteId = noteId;
    }

    @Override
    public final Object map(GNotesDatabaseHelper db) {
        Note2.reassignUser(this.noteId, db);
        Folder2.adoptOrphans(this.noteId, db);
        ChecklistItem.claimUnowned(this.noteId, db);
        Attachment2.reassignUser(this.noteId, db);
        new NoteTagStore().deleteAllTags(this.noteId);
        // switchToNoteList ignores this result.
        return null;
    }
}
