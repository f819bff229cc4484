package org.quadarix.gnotes.lock;

import android.view.View;

/**
 * The title bar's back button of ConfirmLockPattern, acting as the Back key does.
 */
final class BackButtonListener implements View.OnClickListener {
  private final ConfirmLockPattern activity;

  BackButtonListener(ConfirmLockPattern activity) {
    this.activity = activity;
  }

  @Override
  public void onClick(View v) {
    if (activity.applicationLock) {
      activity.goHome();
    } else {
      activity.finish();
    }
  }
}
