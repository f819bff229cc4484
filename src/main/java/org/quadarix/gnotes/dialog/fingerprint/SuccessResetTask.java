/*
 * Runs 1300 ms after a successful scan and reports success through the controller's callback,
 * unless release has cleared it.
 */
package org.quadarix.gnotes.dialog.fingerprint;

final class SuccessResetTask implements Runnable {

	final FingerprintDialogController controller;

	SuccessResetTask(FingerprintDialogController controller) {
		this.controller = controller;
	}

	@Override
	public final void run() {
		if (controller.callback != null) {
			controller.callback.onSuccess();
		}
	}
}
