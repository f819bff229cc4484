/*
 * Delayed task posted after an authentication error; when it runs, it reports the error through
 * the controller's current callback, if any.
 */
package org.quadarix.gnotes.dialog.fingerprint;

final class ErrorResetTask implements Runnable {

	final FingerprintDialogController controller;

	ErrorResetTask(FingerprintDialogController controller) {
		this.controller = controller;
	}

	@Override
	public final void run() {
		if (controller.callback != null) {
			controller.callback.onError();
		}
	}
}
