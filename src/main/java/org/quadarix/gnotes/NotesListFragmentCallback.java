/*
 * Gives the note list fragment what it needs from the activity: the current list as data source,
 * and select mode backed by the touch interceptor's action mode. A data change refreshes the
 * drawer and asks for an automatic sync with argument 4.
 */
package org.quadarix.gnotes;

import org.quadarix.gnotes.fragment.NoteListActions;
import org.quadarix.gnotes.framework.model.list.NoteListRequest;
import org.quadarix.gnotes.sync.SyncHelper;

final class NotesListFragmentCallback implements NoteListActions {

    final NotesListActivity activity;

    NotesListFragmentCallback(NotesListActivity activity) {
        this.activity = activity;
    }

    @Override
    public NoteListRequest getDataSource() {
        return activity.getCurrentList();
    }

    @Override
    public boolean isSelectMode() {
        return activity.touchInterceptor.isActionModeActive();
    }

    @Override
    public void exitSelectMode() {
        activity.touchInterceptor.finishActionMode();
    }

    @Override
    public void onDataChanged() {
        activity.refreshDrawer();
        SyncHelper.getInstance().syncAutomatic(4);
    }

    @Override
    public void selectItem(int position) {
        // The action mode is started before the count is updated, so the count for the tapped
        // position goes into a mode that is already active.
        activity.touchInterceptor.startListActionMode();
        activity.touchInterceptor.updateSelectionCount(position);
    }

}
