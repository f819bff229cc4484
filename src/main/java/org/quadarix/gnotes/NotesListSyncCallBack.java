/*
 * Adapts sync service callbacks to the notes list screen: each callback is posted to the UI thread
 * as a runnable, which shows the account or Wi-Fi dialog or passes the sync state on to
 * backgroundChanged.
 */
package org.quadarix.gnotes;

import org.quadarix.gnotes.sync.SyncService;

final class NotesListSyncCallBack implements SyncService.SyncCallBack {

    final NotesListActivity activity;

    NotesListSyncCallBack(NotesListActivity activity) {
        this.activity = activity;
    }

    @Override
    public void needSetAccount() {
        activity.runOnUiThread(new NeedSetAccountRunnable(this));
    }

    @Override
    public void needChangeWifiSetting() {
        activity.runOnUiThread(new NeedWifiSettingRunnable(this));
    }

    @Override
    public void syncStateCallback(int cmd) {
        activity.runOnUiThread(new SyncStateRunnable(this, cmd));
    }
}
