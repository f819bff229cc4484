/*
 * Registers the connectivity receiver on a background task and stores it on the monitor. The
 * receiver is given this task so it can reach the monitor's flags.
 */
package org.quadarix.gnotes.helper;

import android.content.IntentFilter;
import android.net.ConnectivityManager;

import org.quadarix.gnotes.GNotesApplication;
import org.quadarix.gnotes.async.SimpleAsyncTask;

final class RegisterReceiverTask extends SimpleAsyncTask {
	final NetworkSyncMonitor monitor;
	
	RegisterReceiverTask(NetworkSyncMonitor sync) {
		monitor = sync;
	}
	@Override
	protected final Object doInBackground() {
		IntentFilter filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
		monitor.receiver = new NetworkChangeReceiver(this);
		// Registered on the application, so the receiver stays active until the monitor
		// unregisters it.
		GNotesApplication.getInstance().registerReceiver(monitor.receiver, filter);
		return null;
	}

}
