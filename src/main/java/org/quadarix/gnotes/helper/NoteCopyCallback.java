/*
 * Runs inside one database transaction to fold one user's folders and notes into another and
 * re-key each note under a new sid. NoteTransferManager.renameNoteDirectories reads the filled map
 * afterward to move attachment folders.
 */
package org.quadarix.gnotes.helper;

import java.util.HashMap;

import org.quadarix.gnotes.attachment.Attachment2;
import org.quadarix.gnotes.attachment.ChecklistItem;
import org.quadarix.gnotes.attachment.Folder2;
import org.quadarix.gnotes.attachment.Note2;
import org.quadarix.gnotes.data.GNotesDatabaseHelper;
import org.quadarix.gnotes.data.RowMapper;
import org.quadarix.gnotes.util.EmailAddressUtils;

final class NoteCopyCallback implements RowMapper<Object> {
    final NoteTransferManager owner;
    final long sourceId;
    final long targetId;
    final HashMap map;

    NoteCopyCallback(NoteTransferManager owner, long sourceId, long targetId, HashMap sidMap) {
        this.owner = owner;
        this.sourceId = sourceId;
        this.targetId = targetId;
        this.map = sidMap;
    }

    // Gives every note a fresh sid and records new sid -> old sid in the map
    @Override
    public final Object map(GNotesDatabaseHelper db) {
        // Folder merging and moving come first; the loop then walks the notes still listed under
        // targetId.
        Folder2.mergeFolders(this.sourceId, this.targetId, db);
        Folder2.moveFolders(this.targetId, this.sourceId, db);
        for (Note2 n : Note2.queryByUser(this.targetId, (String) null, (String[]) null, (String) null, db)) {
            String oldSid = n.noteId;
            String newSid = EmailAddressUtils.toEmailAddress(null);
            // The note, its attachment placeholder and its checklist items are all re-keyed under
            // sourceId with the same new sid, which keeps them linked.
            Note2.assignSid(n, newSid, EmailAddressUtils.extractId(newSid), this.sourceId, db);
            Attachment2.insertPlaceholder(newSid, oldSid, this.sourceId, db);
            ChecklistItem.assignSid(newSid, oldSid, Long.valueOf(this.sourceId), db);
            this.map.put(newSid, oldSid);
        }
        return true;
    }
}
