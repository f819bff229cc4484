/*
 * Carries a sync state reported by the sync callback over to the UI thread and passes it to
 * backgroundChanged unchanged.
 */
package org.quadarix.gnotes;

final class SyncStateRunnable implements Runnable {
    final NotesListSyncCallBack listener;
    final int state;

    SyncStateRunnable(NotesListSyncCallBack listener, int state) {
        this.listener = listener;
        this.state = state;
    }

    @Override
    public void run() {
        listener.activity.backgroundChanged(state);
    }
}
