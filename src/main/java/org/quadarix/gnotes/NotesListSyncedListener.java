/*
 * After each sync, logs the change model and refreshes only the views whose data changed remotely,
 * then passes state 4 to backgroundChanged and updates app-level state.
 */
package org.quadarix.gnotes;

import org.quadarix.gnotes.analytics.AppLog;
import org.quadarix.gnotes.sync.manager.SyncManager;
import org.quadarix.gnotes.sync.model.SyncChangedModel;

final class NotesListSyncedListener
        implements SyncManager.RefreshSyncedListener {

    final NotesListActivity activity;

    NotesListSyncedListener(NotesListActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSynchronized(SyncChangedModel model, int type) {
        AppLog.logSyncError("onSynchronized: \n" + model);
        // Nothing reloads unless a remote change is reported. Note and note-tag changes refresh
        // both the drawer and the list; folder and tag changes refresh only the drawer; attachment
        // changes refresh only the list.
        if (model.isSyncRemoteChanged()) {
            if (model.isFolderRemoteChanged() || model.isTagRemoteChanged()
                    || model.isNoteTagChanged() || model.isNoteRemoteChanged()) {
                if (activity.drawFolderFragment != null) {
                    activity.drawFolderFragment.refreshList();
                }
            }
            if (model.isNoteRemoteChanged() || model.isAttachRemoteChanged()
                    || model.isNoteTagChanged()) {
                if (activity.noteListFragment != null) {
                    activity.noteListFragment.reload();
                }
            }
        }
        // Runs whether or not anything changed.
        activity.backgroundChanged(4);
        activity.app.refreshAfterSync();
    }

}
