/*
 * Results the dialog controller reports after its success or error delay.
 */
package org.quadarix.gnotes.dialog.fingerprint;

public interface FingerprintResultCallback {
	void onSuccess();

	void onError();
}
