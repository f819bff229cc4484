/*
 * Answers the new-user tip picker. Accepting confirms the current domain through the login
 * listener and logs a create event. Cancel and reset both log a cancel event, and dismiss does
 * nothing.
 */
package org.quadarix.gnotes.fragment;

import org.quadarix.gnotes.analytics.GoogleAnalyticsHelper;
import org.quadarix.gnotes.dialog.PickerActionListener;

final class LoginIndexNewUserTipListener implements PickerActionListener {
  final LoginIndexFragment fragment;

  LoginIndexNewUserTipListener(LoginIndexFragment fragment) {
    this.fragment = fragment;
  }

  @Override
  public final void onAccept() {
    fragment.loginListener.onNameConfirmed(fragment.getDomain());
    GoogleAnalyticsHelper.sendEvent("pro", "new_user_tips", "create");
  }

  @Override
  public final void onCancel() {
    GoogleAnalyticsHelper.sendEvent("pro", "new_user_tips", "cancel");
  }

  @Override
  public final void onDismiss() {
  }

  @Override
  public final void onReset() {
    GoogleAnalyticsHelper.sendEvent("pro", "new_user_tips", "cancel");
  }
}
