/*
 * Handles the toolbar navigation click on the PIN dialog: reports onReset to the callback, if set,
 * and dismisses.
 */
package org.quadarix.gnotes.dialog.lock;

import android.view.View;

final class PinCancelClickListener implements View.OnClickListener {
  private final PinDialogFragment dialog;

  PinCancelClickListener(PinDialogFragment dialog) {
    this.dialog = dialog;
  }

  @Override
  public final void onClick(View v) {
    if (this.dialog.callback != null) {
      this.dialog.callback.onReset();
    }
    this.dialog.dismiss();
  }
}
