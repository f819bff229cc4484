/*
 * Handles the buttons of the sync-tip dialog from ProDialogManager.showSyncDialog and logs every
 * outcome under the NOTE_SYNC_TIPS key. Accepting sends local-mode users to LoginActivity and all
 * others to the upgrade flow. Cancel turns sync tips off in PreferenceStore, so showSyncDialog
 * will not show the tip again. Dismiss only logs, and reset does nothing.
 */
package org.quadarix.gnotes.password;

import android.app.Activity;
import android.content.Intent;

import org.quadarix.gnotes.GNotesApplication;
import org.quadarix.gnotes.activity.LoginActivity;
import org.quadarix.gnotes.analytics.GoogleAnalyticsHelper;
import org.quadarix.gnotes.dialog.PickerActionListener;
import org.quadarix.gnotes.preference.PreferenceStore;
import org.quadarix.gnotes.util.ActivityUtils;

final class ProSyncTipsListener implements PickerActionListener {

  final ProDialogManager outer;

  final Activity activity;

  ProSyncTipsListener(ProDialogManager outer, Activity activity) {
    this.outer = outer;
    this.activity = activity;
  }

  @Override
  public final void onReset() {

  }

  @Override
  public final void onAccept() {
    boolean localAccount = GNotesApplication.getInstance().getAccount().isLocalMode();
    String feature = ProFeature.getKey(ProFeature.NOTE_SYNC_TIPS);
    if (localAccount) {
      Intent intent = new Intent(activity, LoginActivity.class);
      intent.putExtra("analytic_param_pro", feature);
      activity.startActivity(intent);
      GoogleAnalyticsHelper.sendEvent("pro", "sign", feature);
    } else {
      ActivityUtils.startUpgrade(activity, feature);
      GoogleAnalyticsHelper.sendEvent("pro", "upgrade", feature);
    }
  }

  @Override
  public final void onCancel() {
    // click on 'never show' tips
    PreferenceStore.getInstance().disableSyncTips();
    // Logged as never_show rather than cancel, which keeps it apart from a plain dismiss in
    // analytics.
    GoogleAnalyticsHelper.sendEvent("pro", "never_show", ProFeature.getKey(ProFeature
        .NOTE_SYNC_TIPS));
  }

  @Override
  public final void onDismiss() {
    GoogleAnalyticsHelper.sendEvent("pro", "cancel", ProFeature.getKey(ProFeature
        .NOTE_SYNC_TIPS));
  }
}
