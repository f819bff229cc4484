/*
 * Receives FolderEditFragment callbacks: onClear marks folders as changed for finish, and onSave
 * returns the activity to a new folder list.
 */
package org.quadarix.gnotes.activity;

import org.quadarix.gnotes.fragment.FolderEditCallbacks;
import org.quadarix.gnotes.fragment.FolderListFragment;

final class FolderActivityListener implements FolderEditCallbacks {
    final FolderActivity activity;

    FolderActivityListener(FolderActivity activity) {

        this.activity = activity;
    }

    @Override
    public final void onClear() {
        activity.folderChanged = true;
    }

    @Override
    public final void onSave() {
        activity.showFragment(FolderListFragment.newInstance());
    }
}
