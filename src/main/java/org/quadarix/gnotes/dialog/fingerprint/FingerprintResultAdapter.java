/*
 * Translates controller results into FingerprintListener calls: success dismisses the dialog
 * before reporting onAuthenticated, while an error only reports onFailed and leaves dismissal to
 * the listener.
 */
package org.quadarix.gnotes.dialog.fingerprint;

final class FingerprintResultAdapter implements FingerprintResultCallback {
	final FingerprintDialogFragment fragment;

	FingerprintResultAdapter(FingerprintDialogFragment fingerprintDialogFragment) {
		this.fragment = fingerprintDialogFragment;
	}

	@Override
	public final void onSuccess() {
		fragment.dismiss();
		if (fragment.listener != null) {
			fragment.listener.onAuthenticated();
		}
		return;
	}

	@Override
	public final void onError() {
		if (fragment.listener != null) {
			fragment.listener.onFailed();
		}
		return;
	}
}
