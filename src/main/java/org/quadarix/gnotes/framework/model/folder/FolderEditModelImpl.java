/*
 * Holds one folder being edited, together with a snapshot taken when it was loaded, so that saving
 * can tell what changed. loadFolder must run first. It either builds an unsaved folder under the
 * id -1000 for the current account or fetches the stored one, and every other method reads or
 * writes that in-memory folder. The setters only change fields. saveFolder inserts a new folder
 * ahead of all others in the ordering. For an existing folder it pushes an update through the sync
 * manager only when the name, visibility or shared flag differ from the snapshot.
 */
package org.quadarix.gnotes.framework.model.folder;

import android.text.TextUtils;

import org.quadarix.gnotes.GNotesApplication;
import org.quadarix.gnotes.attachment.Folder2;
import org.quadarix.gnotes.attachment.UserSetting;
import org.quadarix.gnotes.service.FolderManager;
import org.quadarix.gnotes.service.NoteManager;
import org.quadarix.gnotes.sync.manager.FolderSyncManager;

public final class FolderEditModelImpl implements FolderEditModel {

    private FolderManager folderDao = new FolderManager();
    private Folder2 folder;
    /**
     * Snapshot from Folder2.copy, taken at load time; saveFolder compares the edited folder
     * against it to decide whether an update is written.
     */
    private Folder2 originalFolder;

    @Override
    public final Folder2 getFolder() {
        return folder;
    }

    @Override
    public final String getName() {
        return folder.name;
    }

    @Override
    public final void markDirty() {
        // Sets deleted to 2, the value that isDeleted tests, so isDeleted reports true afterwards.
        folder.deleted = 2;
    }

    @Override
    public final boolean loadFolder(long folderId) {
        // -1000 is the id of a folder that has not been saved yet
        if (folderId == -1000L) {
            folder = new Folder2();
            folder.rowId = -1000L;
            folder.userId = GNotesApplication.getInstance().getAccountId();
        } else {
            // The lookup is scoped to the current account. A null result makes loadFolder return
            // false, and callers should stop there because every other method dereferences folder.
            folder = folderDao.getFolderByIds(folderId, GNotesApplication.getInstance().getAccountId());
        }

        if (folder == null) {
            return false;
        }

        // The snapshot is taken only after a successful load, so a failed load leaves the previous
        // snapshot in place.
        originalFolder = Folder2.copy(folder);

        return true;
    }

    @Override
    public final boolean isShared() {
        return folder.locked;
    }

    @Override
    public final void moveToRecycleBin() {
        UserSetting user = new UserSetting();
        user.lockType = 3;
        UserSetting.updateLockType(user, GNotesApplication.getInstance().getDatabase());
    }

    @Override
    public final boolean hasContent() {
        return folder.isDefaultFolder();
    }

    @Override
    public final void setName(String name) {
        folder.name = name;
    }

    @Override
    public final void setShared(boolean b) {
        folder.locked = b;
    }

    @Override
    public final void setVisible(boolean visible) {
        // Visibility is stored in folderType as 1 when visible and 0 when hidden; saveFolder
        // treats a change here as an update.
        folder.folderType = visible ? 1 : 0;
    }

    @Override
    public final boolean isDeleted() {
        return folder.deleted == 2;
    }

    @Override
    public final void deleteFolder() {
        // Removes the folder row through the sync manager, then deletes the notes in that folder
        // for the folder's owner.
        FolderSyncManager.getInstance().deleteFolderById(folder.rowId);

        NoteManager noteManager = new NoteManager();
        noteManager.deleteNotesInFolder(folder.rowId, folder.userId);
    }

    @Override
    public final boolean isNameTaken(String name) {
        Folder2 folder2 = Folder2.findByName(GNotesApplication.getInstance().getAccountId(), name,
                GNotesApplication.getInstance().getDatabase());
        // A name counts as taken only when a folder of the account other than this one has it; a
        // match with the same rowId is the edited folder itself. For a new folder with rowId
        // -1000, any match counts as taken.
        return folder2 != null && folder.rowId != folder2.rowId;
    }

    @Override
    public final boolean saveFolder() {
        if (folder.rowId == -1000L) {
            if (folder.isDefaultFolder()) {
                Folder2.resetPendingSync(folder.userId, GNotesApplication.getInstance().getDatabase());
            }
            // New folders go before all existing ones. For example, if the smallest stored order
            // is 3, the new folder gets 2.
            folder.order = Folder2.minOrder(folder.userId,
                    GNotesApplication.getInstance().getDatabase()) - 1;
            FolderSyncManager.getInstance().insertFolder(folder);

            return true;
        } else {
            // A change means a difference in name (compared null-aware by TextUtils.equals), in
            // visibility or in the shared flag; other fields never trigger a write.
            boolean updated = !TextUtils.equals(folder.name, originalFolder.name)
                    || folder.folderType != originalFolder.folderType
                    || folder.locked != originalFolder.locked;
            if (updated) {
                // For the default folder, the pending-sync reset runs only when visibility
                // changed, not on a rename or a shared-flag change.
                if (folder.isDefaultFolder() && folder.folderType != originalFolder.folderType) {
                    Folder2.resetPendingSync(folder.userId, GNotesApplication.getInstance().getDatabase());
                }
                FolderSyncManager.getInstance().updateFolder(folder);
            }

            // Existing folders return false whether or not anything was written.
            return false;
        }
    }

    @Override
    public final boolean isNewFolder() {
        return folder.rowId == -1000L;
    }

    @Override
    public final void setSharedFlag(boolean isChecked) {
        // Same effect as setShared: both write folder.locked.
        folder.locked = isChecked;
    }
}
