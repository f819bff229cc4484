/*
 * Routes folder-list events into FolderActivity's fragment switching: creating or selecting a
 * folder opens the editor, the special folder opens the tags editor, and selecting all notes only
 * marks folders as changed.
 */
package org.quadarix.gnotes.activity;

import org.quadarix.gnotes.fragment.FolderEditFragment;
import org.quadarix.gnotes.fragment.FolderListCallback;
import org.quadarix.gnotes.fragment.TagsEditFragment;

final class FolderEventListener implements FolderListCallback {
    final FolderActivity activity;

    FolderEventListener(FolderActivity activity) {

        this.activity = activity;
    }

    @Override
    public final void onFolderCreate() {
        // The create path passes -1000L as the id, where a selection passes the folder's own id.
        activity.showFragment(FolderEditFragment.newInstance(-1000L));
    }

    @Override
    public final void onFolderSelected(long folderId) {
        activity.showFragment(FolderEditFragment.newInstance(folderId));
    }

    @Override
    public final void onAllNotesSelected() {
        activity.folderChanged = true;
    }

    @Override
    public final void onSpecialFolderSelected() {
        activity.showFragment(TagsEditFragment.newInstance());
    }
}
