/*
 * Handles the buttons of a feature dialog shown by ProDialogManager and logs each outcome to
 * analytics under the feature's key. Accepting sends local-mode users to LoginActivity and all
 * others to the upgrade flow. Cancel opens the pro page, while reset and dismiss both log the same
 * cancel event.
 */
package org.quadarix.gnotes.password;

import android.app.Activity;
import android.content.Intent;

import org.quadarix.gnotes.GNotesApplication;
import org.quadarix.gnotes.activity.LoginActivity;
import org.quadarix.gnotes.analytics.GoogleAnalyticsHelper;
import org.quadarix.gnotes.dialog.PickerActionListener;
import org.quadarix.gnotes.util.ActivityUtils;

final class ProFeatureListener implements PickerActionListener {

  final ProDialogManager outer;

  final Activity activity;

  final ProFeature feature;

  ProFeatureListener(ProDialogManager outer, Activity activity, ProFeature feature) {
    this.outer = outer;
    this.activity = activity;
    this.feature = feature;
  }

  @Override
  public final void onReset() {
    String feature = ProFeature.getKey(this.feature);
    GoogleAnalyticsHelper.sendEvent("pro", "cancel", feature);
  }

  @Override
  public final void onAccept() {
    // The account mode is read at click time, so a mode change while the dialog was open is taken
    // into account.
    boolean localAccount = GNotesApplication.getInstance().getAccount().isLocalMode();
    String feature = ProFeature.getKey(this.feature);
    if (localAccount) {
      Intent intent = new Intent(this.activity, LoginActivity.class);
      // LoginActivity receives the feature key under analytic_param_pro, so the sign-in it leads
      // to can be tied to this feature.
      intent.putExtra("analytic_param_pro", feature);
      this.activity.startActivity(intent);
      GoogleAnalyticsHelper.sendEvent("pro", "sign", feature);
    } else {
      ActivityUtils.startUpgrade(this.activity, feature);
      GoogleAnalyticsHelper.sendEvent("pro", "upgrade", feature);
    }
  }

  @Override
  public final void onCancel() {
    ActivityUtils.openProPage(this.activity);
  }

  @Override
  public final void onDismiss() {
    String feature = ProFeature.getKey(this.feature);
    GoogleAnalyticsHelper.sendEvent("pro", "cancel", feature);
  }

}
