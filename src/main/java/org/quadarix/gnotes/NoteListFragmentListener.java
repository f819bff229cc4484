/*
 * Links the folder drawer fragment to the notes list activity: it supplies the current list as
 * data source and turns folder taps into selecting or opening a list, plus the refreshes the
 * drawer and note list need afterwards.
 */
package org.quadarix.gnotes;

import org.quadarix.gnotes.fragment.DrawFolderCallback;
import org.quadarix.gnotes.framework.model.list.NoteListIdentifier;
import org.quadarix.gnotes.framework.model.list.NoteListRequest;

final class NoteListFragmentListener implements DrawFolderCallback {

    final NotesListActivity activity;

    NoteListFragmentListener(NotesListActivity activity) {
        this.activity = activity;
    }

    @Override
    public NoteListRequest getDataSource() {
        return activity.getCurrentList();
    }

    @Override
    public void selectList(NoteListIdentifier identifier) {
        // Selecting a list also toggles the folder drawer.
        activity.selectList(identifier);
        activity.toggleFolder();
    }

    @Override
    public void openList(NoteListIdentifier identifier) {
        activity.openList(identifier);
        activity.navigationHelper.bindModel(activity.currentList);
        // Compares object references, so the drawer list is refreshed whenever openList leaves a
        // current identifier that is not the very object passed in.
        if (identifier != activity.currentList.getIdentifier()) {
            if (activity.drawFolderFragment != null) {
                activity.drawFolderFragment.refreshList();
            }
        }
        if (activity.noteListFragment != null) {
            activity.noteListFragment.reload();
        }
    }
}
