/*
 * Restores the idle prompt after a message: the status text returns to the theme's primary colour
 * with the fingerprint hint, and the icon to the fingerprint glyph on the light background.
 */
package org.quadarix.gnotes.dialog.fingerprint;

import org.quadarix.gnotes.R;
import org.quadarix.gnotes.util.ThemeHelper;

final class HintResetTask implements Runnable {
	final FingerprintDialogController controller;

	HintResetTask(FingerprintDialogController controller) {
		this.controller = controller;
	}

	@Override
	public final void run() {
		controller.statusText.setTextColor(ThemeHelper
				.getTextColorPrimary(controller.statusText.getContext()));
		controller.statusText.setText(controller.statusText.getContext().getString(
				R.string.fingerprint_hint));
		controller.icon.setText(R.string.ic_svg_fingerprint);
		controller.icon.setBackgroundResource(R.drawable.circle_background_primary_light);
	}
}
