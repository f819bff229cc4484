/*
 * Implements ProAction by refreshing the activity's drawer each time onAction is called, and does
 * nothing else.
 */
package org.quadarix.gnotes;

import org.quadarix.gnotes.password.ProAction;

final class NotesListRefreshCallback implements ProAction {
    final NotesListActivity activity;

    NotesListRefreshCallback(NotesListActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onAction() {
        activity.refreshDrawer();
    }
}
