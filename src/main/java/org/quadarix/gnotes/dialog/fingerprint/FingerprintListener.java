/*
 * Outcomes of a fingerprint prompt: cancelled, authenticated, or failed.
 */
package org.quadarix.gnotes.dialog.fingerprint;

public interface FingerprintListener {
	void onCancelled();

	void onAuthenticated();

	void onFailed();
}
