/*
 * Resolves the unlock prompt: unlocking marks the Folder2 row id as unlocked in the app lock and
 * refreshes the drawer, while cancelling falls back to the default list.
 */
package org.quadarix.gnotes;

import org.quadarix.gnotes.attachment.Folder2;
import org.quadarix.gnotes.framework.model.list.NoteListIdentifier;
import org.quadarix.gnotes.lock.AppLock;
import org.quadarix.gnotes.lock.UnlockListener;
import org.quadarix.gnotes.preference.PreferenceStore;

final class NotesListLockListener implements UnlockListener {

    final NotesListActivity activity;
    final Folder2 state;

    NotesListLockListener(NotesListActivity activity, Folder2 state) {
        this.activity = activity;
        this.state = state;
    }

    @Override
    public void onUnlocked() {
        AppLock.getInstance().markNoteUnlocked(this.state.rowId);
        activity.refreshDrawer();
    }

    @Override
    public void onCancelled() {
        NoteListIdentifier identifier = NoteListIdentifier.createDefault();
        // The default identifier is stored as current before it is selected, so the saved
        // preference and the shown list stay in step.
        PreferenceStore.getInstance().setCurrentNoteListIdentifier(identifier);
        activity.selectList(identifier);
    }
}
