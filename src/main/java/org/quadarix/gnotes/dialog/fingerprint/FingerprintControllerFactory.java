package org.quadarix.gnotes.dialog.fingerprint;

import android.widget.TextView;

/**
 * Binds created controllers to one shared fingerprint manager instance.
 */
final class FingerprintControllerFactory {
	private final android.support.v4.c.a.a_2 fingerprintManagerCompat;

	FingerprintControllerFactory(
			android.support.v4.c.a.a_2 fingerprintManagerCompat) {
		this.fingerprintManagerCompat = fingerprintManagerCompat;
	}

	public final FingerprintDialogController createController(
			TextView icon, TextView errorTextView,
			FingerprintResultCallback fingerprintStateCallback) {
		return new FingerprintDialogController(
				this.fingerprintManagerCompat, icon, errorTextView,
				fingerprintStateCallback);
	}
}
