/*
 * Applies a note merge model to the local database through the helper that map receives. Added
 * notes are written with Note2.update, while updated and updating notes use Note2.updateNote
 * stamped with syncTime. Each of these notes is then passed to the service's merger. Deleted notes
 * are removed by id through the service. Server folder sids are turned into local folder row ids
 * through folderMap.
 */
package org.quadarix.gnotes.service;

import java.util.Map;

import org.quadarix.gnotes.attachment.Folder2;
import org.quadarix.gnotes.attachment.Note2;
import org.quadarix.gnotes.data.GNotesDatabaseHelper;
import org.quadarix.gnotes.data.RowMapper;
import org.quadarix.gnotes.sync.model.NoteMergeModel;

final class NoteMergeTask implements RowMapper {
    final NoteManager service;
    final NoteMergeModel model;
    final long syncTime;
    final Map<String, Folder2> folderMap;

    NoteMergeTask(NoteManager service, NoteMergeModel model, long syncTime, Map<String, Folder2> folderMap) {
        this.service = service;
        this.model = model;
        this.syncTime = syncTime;
        this.folderMap = folderMap;
    }

    @Override
    public final Object map(GNotesDatabaseHelper helper) {
        for (Note2 note : this.model.getAddNotes()) {
            note.folderId = getFolderId(note.folderSid);
            Note2.update(note, helper);
            this.service.merger.mergeNote(note);
        }
        for (Note2 note2 : this.model.getUpdateNotes()) {
            note2.folderId = getFolderId(note2.folderSid);
            Note2.updateNote(note2, this.syncTime, helper);
            this.service.merger.mergeNote(note2);
        }
        for (Note2 note3 : this.model.getUpdatingNotes()) {
            note3.folderId = getFolderId(note3.folderSid);
            Note2.updateNote(note3, this.syncTime, helper);
            this.service.merger.mergeNote(note3);
        }
        // Deletions run last, so a note listed both as updated and as deleted ends up removed.
        for (Note2 note4 : this.model.getDeleteNotes()) {
            this.service.removeNote(note4.noteId, this.syncTime);
        }
        // The result is true whenever all four loops complete.
        return Boolean.valueOf(true);
    }

    // Notes whose folder is not known locally get folder id 0.
    private long getFolderId(String folderSid) {
        if (this.folderMap.containsKey(folderSid)) {
            // Example: if the map holds sid f1 for a folder with rowId 12, f1 gives 12.
            return ((Folder2) this.folderMap.get(folderSid)).rowId;
        }
        return 0;
    }
}
