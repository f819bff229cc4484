/*
 * Runs on the UI thread when sync reports that no account is set, and shows the account dialog.
 */
package org.quadarix.gnotes;

final class NeedSetAccountRunnable implements Runnable {
    final NotesListSyncCallBack listener;

    NeedSetAccountRunnable(NotesListSyncCallBack listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        listener.activity.showAccountDialog();
    }
}
