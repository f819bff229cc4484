/*
 * Handles taps on the account area of the user header row, using the activity held by its
 * UserInfoBinder to show a dialog or start a screen.
 */
package org.quadarix.gnotes.adapter.viewBinder;

import android.content.Intent;
import android.view.View;

import org.quadarix.gnotes.AccountInfoActivity;
import org.quadarix.gnotes.GNotesApplication;
import org.quadarix.gnotes.util.ActivityUtils;

final class UserInfoAccountClickListener implements View.OnClickListener {
  final UserInfoBinder binder;

  UserInfoAccountClickListener(UserInfoBinder binder) {
    this.binder = binder;
  }

  @Override
  public void onClick(View v) {
    // When the application account reports logged in, the login dialog is shown; otherwise
    // AccountInfoActivity is started from the binder's activity.
    if (GNotesApplication.getInstance().getAccount().isLoggedIn()) {
      ActivityUtils.showLoginDialog(binder.activity);
    } else {
      Intent intent = new Intent(binder.activity, AccountInfoActivity.class);
      binder.activity.startActivity(intent);
    }
  }
}
