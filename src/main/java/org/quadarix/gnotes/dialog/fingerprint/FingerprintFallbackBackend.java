/*
 * Backend that reports no fingerprint support on any device: the hardware and enrolment checks
 * answer false, and authenticate never succeeds.
 */
package org.quadarix.gnotes.dialog.fingerprint;

/**
 * Below Android 6.0 there is no fingerprint API: no hardware, nothing enrolled, no prompt.
 */
final class FingerprintFallbackBackend implements FingerprintBackend {

	@Override
	public boolean isHardwareDetected() {
		return false;
	}

	@Override
	public boolean hasEnrolledFingerprints() {
		return false;
	}

	@Override
	public boolean authenticate() {
		return false;
	}
}
