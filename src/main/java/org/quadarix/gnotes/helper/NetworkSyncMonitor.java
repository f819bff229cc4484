/*
 * Keeps one lazily created monitor whose two flags cache connectivity as last reported by the
 * registered receiver. It answers whether Wi-Fi or any network is usable. The static checks trust
 * a true flag and ask the system only when a flag is false. Before the first broadcast arrives,
 * the fallback alone decides the answer. unregisterReceiver detaches the receiver stored by
 * registerReceiver.
 */
package org.quadarix.gnotes.helper;

import android.content.BroadcastReceiver;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import org.quadarix.gnotes.GNotesApplication;
import org.quadarix.gnotes.util.CommonUtils;
import org.quadarix.gnotes.sync.SyncService;
import org.quadarix.gnotes.sync.manager.AttachmentFileSyncManager;

public class NetworkSyncMonitor {
	static final String TAG = NetworkSyncMonitor.class.getSimpleName();
	public static NetworkSyncMonitor instance;
	/**
	 * Set by RegisterReceiverTask in the background and null until that has run;
	 * unregisterReceiver checks for null.
	 */
	BroadcastReceiver receiver;
	boolean wifiConnected = false;
	boolean networkConnected = false;

	public static NetworkSyncMonitor getInstance() {
		if (instance == null) {
			instance = new NetworkSyncMonitor();
		}
		return instance;
	}

	public static boolean isWifiAvailable() {
		// A cached true answers at once. Otherwise the type of the active network decides, which
		// covers the time before any broadcast has set the flag.
		if (!getInstance().wifiConnected) {
			ConnectivityManager connMgr = (ConnectivityManager)GNotesApplication.getInstance().getSystemService(GNotesApplication.CONNECTIVITY_SERVICE);
			NetworkInfo activeInfo = connMgr.getActiveNetworkInfo();
			boolean isWifi = activeInfo != null && activeInfo.getType() == ConnectivityManager.TYPE_WIFI;
			if (!isWifi) {
				return false;
			}
		}
		return true;
	}
	
	public static boolean isSyncAllowed() {
		// As with Wi-Fi, a false flag is not final; CommonUtils is asked directly.
		boolean connectivity = getInstance().networkConnected ;
		if (!connectivity) {
			connectivity = CommonUtils.isNetworkAvailable(GNotesApplication.getInstance());
		}
		return connectivity;
	}
	
	public final void registerReceiver() {
		new RegisterReceiverTask(this).execute();
	}
	
	public final void unregisterReceiver() {
		if (receiver != null) {
			GNotesApplication.getInstance().unregisterReceiver(receiver);
		}
	}
	
	/**
	 * Called whenever sync must not run. It stops the sync service and clears the attachment
	 * manager's synchronizing flag.
	 */
	static void stopAllSync() {
		SyncService.getInstance().stopSync();
		AttachmentFileSyncManager.getInstance().setSynchronizing(false);
	}
}
