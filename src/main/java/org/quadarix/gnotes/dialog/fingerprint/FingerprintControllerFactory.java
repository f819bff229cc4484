/*
 * Builds dialog controllers that share one FingerprintManagerCompat instance, so the fragment only
 * passes in its views and result callback.
 */
package org.quadarix.gnotes.dialog.fingerprint;

import android.support.v4.hardware.fingerprint.FingerprintManagerCompat;
import android.widget.TextView;

final class FingerprintControllerFactory {
	private final FingerprintManagerCompat fingerprintManagerCompat;

	FingerprintControllerFactory(
			FingerprintManagerCompat fingerprintManagerCompat) {
		this.fingerprintManagerCompat = fingerprintManagerCompat;
	}

	/**
	 * Creates a new controller on each call; the icon and status views given here are the ones its
	 * reset tasks later restyle.
	 */
	public final FingerprintDialogController createController(
			TextView icon, TextView errorTextView,
			FingerprintResultCallback fingerprintStateCallback) {
		return new FingerprintDialogController(
				this.fingerprintManagerCompat, icon, errorTextView,
				fingerprintStateCallback);
	}
}
