/*
 * Runs on the UI thread for a sync refresh: it passes state 0 to backgroundChanged, then reloads
 * the note list if its fragment exists.
 */
package org.quadarix.gnotes;

final class RefreshUiRunnable implements Runnable {

    final NotesListRefreshUiListener listener;

    RefreshUiRunnable(NotesListRefreshUiListener listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        listener.activity.backgroundChanged(0);
        if (listener.activity.noteListFragment != null) {
            listener.activity.noteListFragment.reload();
        }
    }
}
