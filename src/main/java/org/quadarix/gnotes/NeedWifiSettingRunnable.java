/*
 * Runs on the UI thread when sync needs a Wi-Fi setting change, and shows the Wi-Fi sync dialog.
 */
package org.quadarix.gnotes;

final class NeedWifiSettingRunnable implements Runnable {
    final NotesListSyncCallBack listener;

    NeedWifiSettingRunnable(NotesListSyncCallBack listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        listener.activity.showWifiSyncDialog();
    }
}
