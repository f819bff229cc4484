/*
 * Reacts to note deletion results: both callbacks end the action mode, refresh the drawer and
 * offer the limit-or-rating dialog. Success also resets the fragment's helper, while finish
 * instead asks for an automatic sync with argument 4.
 */
package org.quadarix.gnotes;

import org.quadarix.gnotes.helper.DeleteCallback;
import org.quadarix.gnotes.sync.SyncHelper;

final class NotesListSyncListener implements DeleteCallback {

    final NotesListActivity activity;

    NotesListSyncListener(NotesListActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onDeleteSucceeded() {
        activity.touchInterceptor.finishActionMode();
        activity.refreshDrawer();
        activity.showLimitOrRatingDialog();
        if (activity.noteListFragment != null) {
            activity.noteListFragment.resetHelper();
        }
    }

    @Override
    public void onDeleteFinished() {
        activity.touchInterceptor.finishActionMode();
        activity.refreshDrawer();
        activity.showLimitOrRatingDialog();
        SyncHelper.getInstance().syncAutomatic(4);
    }
}
