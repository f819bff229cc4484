/*
 * Handles the buttons of the theme dialog that ProDialogManager.checkTheme shows to remote-login
 * users: accepting switches to GNotes and logs a switch event, cancel opens the pro page, and
 * reset and dismiss do nothing.
 */
package org.quadarix.gnotes.password;

import android.app.Activity;

import org.quadarix.gnotes.analytics.GoogleAnalyticsHelper;
import org.quadarix.gnotes.dialog.PickerActionListener;
import org.quadarix.gnotes.util.ActivityUtils;

final class ProThemeListener implements PickerActionListener {

  final ProDialogManager outer;

  final Activity activity;

  ProThemeListener(ProDialogManager outer, Activity activity) {
    this.outer = outer;
    this.activity = activity;
  }

  @Override
  public final void onReset() {

  }

  @Override
  public final void onAccept() {
    ActivityUtils.switchToGNotes(this.activity);
    GoogleAnalyticsHelper.sendEvent("pro", "switch", "theme");
  }

  @Override
  public final void onCancel() {
    ActivityUtils.openProPage(this.activity);
  }

  @Override
  public final void onDismiss() {

  }

}
