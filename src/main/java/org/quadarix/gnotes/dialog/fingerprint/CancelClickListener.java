/*
 * Handles the dialog's cancel button: it dismisses the fragment first, then reports cancellation
 * to the fragment's listener if one was set.
 */
package org.quadarix.gnotes.dialog.fingerprint;

import android.view.View;

final class CancelClickListener implements View.OnClickListener {
	final FingerprintDialogFragment fragment;

	CancelClickListener(FingerprintDialogFragment fingerprintDialogFragment) {
		this.fragment = fingerprintDialogFragment;
	}

	@Override
	public final void onClick(View v) {
		fragment.dismiss();
		if (fragment.listener != null) {
			fragment.listener.onCancelled();
		}
		return;
	}
}
