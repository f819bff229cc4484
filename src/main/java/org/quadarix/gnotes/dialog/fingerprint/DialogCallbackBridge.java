/*
 * Forwards dialog outcomes from the fragment to the callback held by the key backend, checking it
 * for null on each call. On failure it also dismisses the dialog, but only while the fragment
 * still has a fragment manager.
 */
package org.quadarix.gnotes.dialog.fingerprint;

final class DialogCallbackBridge implements FingerprintListener {
	final FingerprintKeyBackend owner;
	final FingerprintDialogFragment dialog;

	DialogCallbackBridge(FingerprintKeyBackend keyBackend, FingerprintDialogFragment fragment) {
		this.owner = keyBackend;
		this.dialog = fragment;
	}

	@Override
	public final void onCancelled() {
		if (owner.callback != null) {
			owner.callback.onCancelled();
		}
		return;
	}

	@Override
	public final void onAuthenticated() {
		if (owner.callback != null) {
			owner.callback.onAuthenticated();
		}
		return;
	}

	@Override
	public final void onFailed() {
		if (owner.callback != null) {
			owner.callback.onFailed();
		}
		if (dialog.getFragmentManager() != null) {
			dialog.dismiss();
		}
		return;
	}
}
