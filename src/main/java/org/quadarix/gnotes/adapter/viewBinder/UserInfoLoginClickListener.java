/*
 * Handles the sign-in button of the user header row by showing the login dialog from the binder's
 * activity on every tap.
 */
package org.quadarix.gnotes.adapter.viewBinder;

import android.view.View;

import org.quadarix.gnotes.util.ActivityUtils;

final class UserInfoLoginClickListener implements View.OnClickListener {
  final UserInfoBinder binder;

  UserInfoLoginClickListener(UserInfoBinder binder) {
    this.binder = binder;
  }

  @Override
  public void onClick(View v) {
    ActivityUtils.showLoginDialog(binder.activity);
  }
}
