/*
 * Makes the back key cancel the pattern dialog by reporting onReset to the callback, if one is
 * set, and then dismissing.
 */
package org.quadarix.gnotes.dialog.lock;

import android.content.DialogInterface;
import android.view.KeyEvent;

final class PatternBackKeyListener implements DialogInterface.OnKeyListener {
  private final LockPatternDialog dialog;

  PatternBackKeyListener(LockPatternDialog dialog) {
    this.dialog = dialog;
  }

  @Override
  public final boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
    // Only the first event of a press is handled, so holding back acts once; other keys return
    // false and stay unhandled.
    if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
      if (this.dialog.callback != null) {
        this.dialog.callback.onReset();
      }
      this.dialog.dismiss();
      return true;
    }
    return false;
  }
}
