package org.quadarix.gnotes.lock;

import android.view.View;

/**
 * The title bar's back button of ConfirmLockPassCode: leaves for the home screen.
 */
final class BackToHomeListener implements View.OnClickListener {
  private final ConfirmLockPassCode activity;

  BackToHomeListener(ConfirmLockPassCode activity) {
    this.activity = activity;
  }

  @Override
  public void onClick(View v) {
    activity.goHome();
  }
}
