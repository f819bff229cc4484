/*
 * Describes the editing session for one folder: a folder is loaded or created by id, and its name,
 * shared flag and visibility are changed in memory. saveFolder then writes those changes back.
 */
package org.quadarix.gnotes.framework.model.folder;

import org.quadarix.gnotes.attachment.Folder2;

public interface FolderEditModel {

    Folder2 getFolder();

    void setName(String name);

    void setShared(boolean b);

    boolean loadFolder(long folderId);

    String getName();

    boolean isNameTaken(String name);

    void setVisible(boolean visible);

    void markDirty();

    void setSharedFlag(boolean isChecked);

    boolean isShared();

    void moveToRecycleBin();

    boolean hasContent();

    boolean isDeleted();

    void deleteFolder();

    /**
     * @return Whether is new created
     */
    boolean saveFolder();

    boolean isNewFolder();
}
