/*
 * Works with Folder2 rows in the application database and with two pseudo folders built in memory
 * by createAllNotesFolder (row id 0) and createOtherFolder (row id -1). getFolderForId and
 * getFolderForDisplay choose which folder to show. They fall back from a stored folder to the
 * pseudo folders according to the label-visibility preferences. Bulk merges and reordering run
 * inside a database transaction through FolderMergeTask and FolderOrderTask.
 */
package org.quadarix.gnotes.service;

import java.util.List;
import java.util.Map;

import org.quadarix.gnotes.GNotesApplication;
import org.quadarix.gnotes.R;
import org.quadarix.gnotes.attachment.Folder2;
import org.quadarix.gnotes.attachment.Note2;
import org.quadarix.gnotes.data.FolderColumn;
import org.quadarix.gnotes.data.GNotesDatabaseHelper;
import org.quadarix.gnotes.preference.PreferenceStore;
import org.quadarix.gnotes.sync.model.FolderMergeModel;
import org.quadarix.gnotes.prefs.AppPreferences;

public final class FolderManager {

	private GNotesDatabaseHelper database;

	public FolderManager() {
		this.database = GNotesApplication.getInstance().getDatabase();
	}

	public final Folder2 getFolderByIds(long folderId, long userId) {
		return Folder2.findById(folderId, userId, database);
	}

	/**
	 * Falls back to a freshly built all-notes folder when no default folder is found, so the
	 * result is never null.
	 */
	public final Folder2 getFolderOrDefault(long directoryId) {
		Folder2 folder = Folder2.findDefaultFolder(directoryId, database);
		if (folder == null) {
			folder = createAllNotesFolder();
		}
		return folder;
	}

	/**
	 * Fallback order: first the unlocked default folder. If there is none and the all-label
	 * preference is on, the all-notes folder. Otherwise the first unlocked folder. If that is also
	 * missing, the all-label preference is switched on and the all-notes folder is returned. The
	 * result is never null, and that last step changes a stored preference as a side effect.
	 */
	public final Folder2 getFolderForDisplay(long accountId) {
		Folder2 defaultFolder = Folder2.findUnlockedDefaultFolder(accountId, database);
		if (defaultFolder == null && PreferenceStore.getInstance().isAllLabelVisible()) {
			defaultFolder = createAllNotesFolder();
		} else {
			if (defaultFolder == null) {
				defaultFolder = Folder2.findFirstUnlockedFolder(accountId, database);
			}

			if (defaultFolder == null) {
				PreferenceStore.getInstance().setAllLabelVisible(true);
				defaultFolder = createAllNotesFolder();
			}
		}
		return defaultFolder;
	}

	/**
	 * Leaves the sort type unset, unlike createAllNotesFolder, which copies the sort-by
	 * preference.
	 */
	public static Folder2 createOtherFolder() {
		Folder2 defaultFolder = new Folder2();
		defaultFolder.rowId = -1;
		defaultFolder.name = GNotesApplication.getInstance().getString(R.string.other);
		defaultFolder.userId = GNotesApplication.getInstance().getAccountId();
		defaultFolder.folderType = 0;
		defaultFolder.sid = "";
		defaultFolder.locked = false;
		defaultFolder.order = -1;
		return defaultFolder;

	}

	public static Folder2 createAllNotesFolder() {
		Folder2 defaultFolder = new Folder2();
		defaultFolder.rowId = 0;
		defaultFolder.name = GNotesApplication.getInstance().getString(R.string.notesbooks_all_folder);
		defaultFolder.userId = GNotesApplication.getInstance().getAccountId();
		defaultFolder.folderType = 0;
		defaultFolder.sid = "";
		defaultFolder.locked = false;
		defaultFolder.sortType = AppPreferences.getInstance().getSortBy();
		defaultFolder.order = -1;
		return defaultFolder;

	}

	public final Map<String, Folder2> getFolderMap(long accountId) {
		return Folder2.querySyncedMap(accountId, database);
	}

	/**
	 * Applies the model's adds, updates and deletes in that order within one transaction.
	 */
	public final void mergeFolders(FolderMergeModel folderMergeModel) {
		database.runInTransaction(new FolderMergeTask(this, folderMergeModel));
	}

	public final void setFolderFlag(long folderId, int flag) {
		Folder2.updateSortType(folderId, flag, database);
	}

	public final void updateFolderName(String syncId, long folderId) {
		Folder2.clearDefaultFolder(folderId, database);
		Folder2.setDefaultFolder(syncId, folderId, database);
	}

	public final void deleteFolder(long folderId) {
		Folder2.markDeleted(folderId, database);
	}

	public final List<Folder2> listFolders(long filterFlag) {
		return Folder2.queryFolders(filterFlag, null, null, database);
	}

	/**
	 * Filters on is_lock equal to 2, bound as a string selection argument.
	 */
	public final List<Folder2> listLockedFolders(long filterFlag) {
		StringBuilder selection = new StringBuilder();
		selection.append(FolderColumn.is_lock.name()).append("= ?");
		return Folder2.queryFolders(filterFlag, selection.toString(), new String[] { String.valueOf(2) },
				database);
	}

	public final int countFolderNotes(long folderIdLong) {
		return Note2.countUserNotes(folderIdLong, database);
	}

	/**
	 * Id 0 resolves to the all-notes folder when the all-label preference is on. Id -1 resolves to
	 * the other folder when the uncategory-label preference is on. Any other id resolves to the
	 * stored folder for the current account. Every miss falls back to getFolderForDisplay; for
	 * example, id -1 with that preference off returns the display folder.
	 */
	public final Folder2 getFolderForId(long folderId) {
		Folder2 folder;
		if (folderId == 0L) {
			boolean showAllNotesLabel = PreferenceStore.getInstance().isAllLabelVisible();
			if (showAllNotesLabel) {
				folder = PreferenceStore.getInstance().isAllLabelVisible() ? createAllNotesFolder()
						: getFolderForDisplay(GNotesApplication.getInstance().getAccountId());
			} else {
				folder = getFolderForDisplay(GNotesApplication.getInstance().getAccountId());
			}
		} else if (folderId == -1L) {
			boolean showUncategorizedLabel = PreferenceStore.getInstance().isUncategoryLabelVisible();
			folder = showUncategorizedLabel ? createOtherFolder() : getFolderForDisplay(GNotesApplication
					.getInstance().getAccountId());
		} else {
			folder = Folder2.findById(folderId, GNotesApplication.getInstance().getAccountId(),
					GNotesApplication.getInstance().getDatabase());
			if (folder == null) {
				folder = getFolderForDisplay(GNotesApplication.getInstance().getAccountId());
			}
		}
		return folder;
	}

	public final int countNotesInFolder(long folderId) {
		return Note2.countVisible(folderId, database);
	}

	public final int getFolderFlag(long folderId) {
		return Folder2.getSortType(folderId, database);
	}

	public final long getFolderParentId(long folderId) {
		return Folder2.getDefaultFolderId(folderId, database);
	}

	/**
	 * Writes each folder's order and status in one transaction through FolderOrderTask.
	 */
	public final void saveFolders(List<Folder2> folders) {
		database.runInTransaction(new FolderOrderTask(this, folders));
	}

	public final int getFolderType(long folderId) {
		return Folder2.countByUser(folderId, database);
	}

	public final Map<String, Folder2> getFolderMapByKey(long accountId) {
		return Folder2.querySyncIdMap(accountId, database);
	}

	public final int getFolderSize(long userId) {
		return Folder2.minOrder(userId, database);
	}

	public final void saveFolder(Folder2 folder) {
		Folder2.insertWithMetadata(folder, database);
	}

	public final void updateFolder(Folder2 folder) {
		Folder2.updateWithMetadata(folder, database);
	}

	public final void deleteFolderOf(Folder2 folder) {
		Folder2.deleteById(folder.rowId, database);
	}

	public final boolean isFolderLocked(long userId) {
		return Folder2.hasModifiedFolders(userId, database);
	}

	public final Map<String, Long> getFolderTimestamps(long accountId) {
		return Folder2.queryNameIdMap(accountId, database);
	}
}
