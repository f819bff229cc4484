/*
 * Runs one fingerprint scan and its on-screen feedback. startListening begins authentication with
 * a new cancellation signal, stopListening cancels it, and release drops the callback and pending
 * tasks. System callbacks restyle the icon and status text, then post delayed tasks that restore
 * the hint or report an error or success. Those tasks read the shared callback field, so clearing
 * it in release silences any that run late.
 */
package org.quadarix.gnotes.dialog.fingerprint;

import android.support.v4.hardware.fingerprint.FingerprintManagerCompat;
import android.support.v4.os.CancellationSignal;
import android.widget.TextView;

import org.quadarix.gnotes.R;
import org.quadarix.gnotes.util.ThemeHelper;

final class FingerprintDialogController extends FingerprintManagerCompat.AuthenticationCallback {

	final TextView icon;
	final TextView statusText;
	private Runnable resetErrorTask;
	private Runnable resetSuccessTask;
	private Runnable resetHintTask;
	private CancellationSignal cancellationSignal;
	private boolean cancelled;
	private final FingerprintManagerCompat fingerprintManagerCompat;
	/**
	 * Null after release; the fragment hands it back before each scan.
	 */
	FingerprintResultCallback callback;

	FingerprintDialogController(FingerprintManagerCompat fingerprintManagerCompat,
			TextView icon, TextView errorTextView,
			FingerprintResultCallback fingerprintStateCallback) {

		this.resetErrorTask = new ErrorResetTask(this);
		this.resetSuccessTask = new SuccessResetTask(this);
		this.resetHintTask = new HintResetTask(this);
		this.fingerprintManagerCompat = fingerprintManagerCompat;
		this.icon = icon;
		this.statusText = errorTextView;
		this.callback = fingerprintStateCallback;

	}

	final boolean canAuthenticate() {
		// Requires both hardware detection and at least one enrolled fingerprint.
		return this.fingerprintManagerCompat.isHardwareDetected()
				&& this.fingerprintManagerCompat.hasEnrolledFingerprints();
	}

	/**
	 * Does nothing when canAuthenticate is false; otherwise this controller receives every result
	 * of the new scan.
	 */
	final void startListening(FingerprintManagerCompat.CryptoObject cryptoObject) {
		if (this.canAuthenticate()) {
			this.cancellationSignal = new CancellationSignal();
			this.cancelled = false;
			this.fingerprintManagerCompat.authenticate(cryptoObject, 0,
					this.cancellationSignal, this, null);
			this.icon.setText(R.string.ic_svg_fingerprint);
			this.icon.setBackgroundResource(R.drawable.circle_background_primary_light);
			return;
		} else {
			return;
		}
	}

	final void stopListening() {
		if (this.cancellationSignal != null) {
			// Set before cancelling so the error callback that cancellation triggers is ignored by
			// onAuthenticationError().
			this.cancelled = true;
			this.cancellationSignal.cancel();
			this.cancellationSignal = null;
			return;
		} else {
			return;
		}
	}

	/**
	 * Pending tasks are removed from the view each was posted on: the success and error tasks on
	 * the icon, the hint task on the status text.
	 */
	public final void release() {
		this.callback = null;
		this.icon.removeCallbacks(this.resetSuccessTask);
		this.icon.removeCallbacks(this.resetErrorTask);
		this.statusText.removeCallbacks(this.resetHintTask);
	}

	@Override
	public final void onAuthenticationError(int errMsgId, CharSequence error) {
		if (!this.cancelled) {
			this.showMessage(error);
			this.icon.removeCallbacks(this.resetErrorTask);
			this.icon.postDelayed(this.resetErrorTask, 1600L);
		}
	}

	@Override
	public final void onAuthenticationHelp(int helpMsgId, CharSequence help) {
		this.showMessage(help);
	}

	@Override
	public final void onAuthenticationFailed() {
		this.showMessage(this.statusText.getContext().getResources().getString(R.string.try_again));
	}

	@Override
	public final void onAuthenticationSucceeded(FingerprintManagerCompat.AuthenticationResult result) {
		this.statusText.removeCallbacks(this.resetHintTask);
		this.icon.setText(R.string.ic_svg_check);
		this.icon.setBackgroundResource(R.drawable.circle_background_primary_light);
		final TextView statusLabel = this.statusText;

		statusLabel.setTextColor(ThemeHelper.getTextColorPrimary(statusLabel
				.getContext()));

		this.icon.removeCallbacks(this.resetSuccessTask);
		this.icon.postDelayed(this.resetSuccessTask, 1300L);
	}

	/**
	 * Used by the error, help and failure paths; restarting the 1600 ms hint timer makes the idle
	 * look return 1600 ms after the latest message.
	 */
	private void showMessage(CharSequence error) {
		this.icon.setBackgroundResource(R.drawable.circle_background_primary_error);
		this.statusText.setText(error);
		this.statusText.setTextColor(this.statusText.getResources().getColor(
				R.color.primary_red));
		this.statusText.removeCallbacks(this.resetHintTask);
		this.statusText.postDelayed(this.resetHintTask, 1600L);
	}

}
