/*
 * Reacts to connectivity broadcasts by recording Wi-Fi and network state on the monitor and then
 * starting or stopping sync. A connected Wi-Fi network starts an automatic sync. Any other active
 * network starts one only when the Wi-Fi-only preference is off, and stops all sync otherwise.
 * With no active network, sync is stopped as well. The receiver writes the same flags that
 * isWifiAvailable and isSyncAllowed read.
 */
package org.quadarix.gnotes.helper;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import org.quadarix.gnotes.GNotesApplication;
import org.quadarix.gnotes.analytics.AppLog;
import org.quadarix.gnotes.preference.PreferenceStore;
import org.quadarix.gnotes.sync.SyncHelper;

final class NetworkChangeReceiver extends BroadcastReceiver {
	final RegisterReceiverTask task;
	NetworkChangeReceiver(RegisterReceiverTask registerReceiverTask) {
		task = registerReceiverTask;
	}
	@Override
	public final void onReceive(Context context, Intent intent) {
		// The monitor is reached through the task that registered this receiver, so the flags land
		// on the instance that owns it.
		NetworkSyncMonitor sync = task.monitor;
		ConnectivityManager connManager = (ConnectivityManager)context.getSystemService(GNotesApplication.CONNECTIVITY_SERVICE);
		// Asks for the Wi-Fi network by type; the result is null on devices without Wi-Fi.
		NetworkInfo wifiInfo =  connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		
		// has wifi
		if (wifiInfo != null && wifiInfo.isConnected()) {
			AppLog.info(NetworkSyncMonitor.TAG, "wifi enable");
			sync.wifiConnected = true;
			sync.networkConnected = true;
			SyncHelper.getInstance().syncAutomatic(15);
		} else {
			// does not have wifi
			sync.wifiConnected = false;
			// This is reached only when Wi-Fi is absent or disconnected, so Wi-Fi stays false and
			// this lookup decides the general network flag.
			NetworkInfo activeNetworkInfo =  connManager.getActiveNetworkInfo();
			if (activeNetworkInfo != null) {
				sync.networkConnected = true;
				if (PreferenceStore.getInstance().isWifiOnly()) {
					NetworkSyncMonitor.stopAllSync();
					AppLog.info(NetworkSyncMonitor.TAG, "has network not wifi, not startSync");
				} else {
					AppLog.info(NetworkSyncMonitor.TAG, "has network not wifi, startSync");
					SyncHelper.getInstance().syncAutomatic(15);
				}
			} else {
				sync.networkConnected = false;
				NetworkSyncMonitor.stopAllSync();
			}
		}
	}

}
