/*
 * Public entry point that picks a fingerprint backend by API level: level 23 and above uses the
 * keystore-backed dialog backend, and older levels use the other backend. A construction failure
 * is logged and leaves no backend, in which case every query and authenticate returns false.
 */
package org.quadarix.gnotes.dialog.fingerprint;

import android.app.FragmentManager;
import android.os.Build;

import org.quadarix.gnotes.analytics.AppLog;

/**
 * a wapper of fingerprint authentication
 * 
 */
public class FingerprintHelper {

	private static final String TAG = FingerprintHelper.class.getSimpleName();
	/**
	 * Null when the constructor caught an exception.
	 */
	private FingerprintBackend backend;

	private FingerprintHelper(FragmentManager fragmentManager, FingerprintListener callback) {
		try {
			if (Build.VERSION.SDK_INT >= 23) {
				backend = new FingerprintKeyBackend(fragmentManager, callback);
			} else {
				backend = new FingerprintFallbackBackend();
			}

		} catch (Exception e) {
			AppLog.error(TAG, e.getMessage(), e);
		}
	}

	public static FingerprintHelper create(FragmentManager fragmentManager,
			FingerprintListener callback) {
		return new FingerprintHelper(fragmentManager, callback);
	}

	public final boolean hasEnrolledFingerprints() {
		return backend == null ? false : backend.hasEnrolledFingerprints();
	}

	public final boolean isHardwareDetected() {
		return backend == null ? false : backend.isHardwareDetected();
	}

	public final boolean authenticate() {
		return backend == null ? false : backend.authenticate();
	}

}
