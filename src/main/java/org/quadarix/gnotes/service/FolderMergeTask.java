/*
 * Runs as the transaction body for FolderManager.mergeFolders. It inserts added folders, updates
 * changed ones and deletes removed ones by row id, in that order.
 */
package org.quadarix.gnotes.service;

import org.quadarix.gnotes.attachment.Folder2;
import org.quadarix.gnotes.data.GNotesDatabaseHelper;
import org.quadarix.gnotes.data.RowMapper;
import org.quadarix.gnotes.sync.model.FolderMergeModel;

final class FolderMergeTask implements RowMapper {
    final FolderManager manager;

    final FolderMergeModel model;

    FolderMergeTask(FolderManager manager, FolderMergeModel model) {
        this.manager = manager;
        this.model = model;
    }

    @Override
    public final Object map(GNotesDatabaseHelper database) {
        for (Folder2 folder : model.getAdded()) {
            Folder2.insertWithMetadata(folder, database);
        }

        for (Folder2 folder : model.getUpdated()) {
            Folder2.updateWithMetadata(folder, database);
        }

        // Deletion goes by row id alone, so each deleted folder must carry its local rowId.
        for (Folder2 folder : model.getDeleted()) {
            Folder2.deleteById(folder.rowId, database);
        }

        return true;
    }
}
