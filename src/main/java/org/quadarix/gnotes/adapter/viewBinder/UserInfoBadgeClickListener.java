/*
 * Handles taps on the badge icon of the user header row and picks a dialog by login state.
 */
package org.quadarix.gnotes.adapter.viewBinder;

import android.view.View;

import org.quadarix.gnotes.GNotesApplication;
import org.quadarix.gnotes.util.ActivityUtils;

final class UserInfoBadgeClickListener implements View.OnClickListener {
  final UserInfoBinder binder;

  UserInfoBadgeClickListener(UserInfoBinder binder) {
    this.binder = binder;
  }

  @Override
  public void onClick(View v) {
    // A logged-in account gets the login dialog; any other gets the upgrade dialog, tagged with
    // the source "badge".
    if (GNotesApplication.getInstance().getAccount().isLoggedIn()) {
      ActivityUtils.showLoginDialog(binder.activity);
    } else {
      ActivityUtils.showUpgradeDialog(binder.activity, "badge");
    }
  }
}
