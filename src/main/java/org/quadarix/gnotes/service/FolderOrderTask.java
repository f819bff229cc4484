/*
 * Runs as the transaction body for FolderManager.saveFolders, writing each folder's order and
 * status by row id. The raw list is cast to List<Folder2>, so every element must be a Folder2.
 */
package org.quadarix.gnotes.service;

import java.util.List;

import org.quadarix.gnotes.attachment.Folder2;
import org.quadarix.gnotes.data.GNotesDatabaseHelper;
import org.quadarix.gnotes.data.RowMapper;

final class FolderOrderTask implements RowMapper {

	final FolderManager owner;

	final List folders;

	FolderOrderTask(FolderManager owner, List folders) {
		this.owner = owner;
		this.folders = folders;
	}

	@Override
	public final Object map(GNotesDatabaseHelper database) {
		for (Folder2 folder : (List<Folder2>) folders) {
			Folder2.updateOrder(folder.rowId, folder.order, folder.status, database);
		}

		return true;
	}
}
