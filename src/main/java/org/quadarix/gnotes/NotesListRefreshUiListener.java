/*
 * Receives the sync manager's request to refresh the UI and hands the work to a RefreshUiRunnable
 * posted on the UI thread.
 */
package org.quadarix.gnotes;

import org.quadarix.gnotes.sync.manager.SyncManager;

final class NotesListRefreshUiListener
        implements SyncManager.SyncingRefreshUIListener {

    final NotesListActivity activity;

    NotesListRefreshUiListener(NotesListActivity activity) {
        this.activity = activity;
    }

    @Override
    public void refreshUI() {
        activity.runOnUiThread(new RefreshUiRunnable(this));
    }
}
