/*
 * Abstraction over a fingerprint implementation: capability checks plus starting authentication.
 */
package org.quadarix.gnotes.dialog.fingerprint;

interface FingerprintBackend {

	boolean isHardwareDetected();

	boolean hasEnrolledFingerprints();

	boolean authenticate();

}
