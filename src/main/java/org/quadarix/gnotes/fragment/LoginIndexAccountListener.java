/*
 * Reacts to the region check on the login screen. Loading shows when the check starts, and a
 * positive result reveals the domain switch and its label. Both a result and an error end the
 * loading and redraw the domain view.
 */
package org.quadarix.gnotes.fragment;

import android.view.View;

import org.quadarix.gnotes.account.ChinaDetectListener;

final class LoginIndexAccountListener implements ChinaDetectListener {
  final LoginIndexFragment fragment;

  LoginIndexAccountListener(LoginIndexFragment fragment) {
    this.fragment = fragment;
  }

  @Override
  public final void onStart() {
    LoginIndexFragment.showLoading(fragment);
  }

  @Override
  public final void onResult(boolean detected) {
    // A negative result does not hide these views; it leaves them as they were.
    if(detected) {
      fragment.domainSwitch.setVisibility(View.VISIBLE);
      fragment.domainTextSwitcher.setVisibility(View.VISIBLE);
    }

    // Loading is cleared once a result arrives.
    LoginIndexFragment.setLoading(fragment, false);
    LoginIndexFragment.refreshDomainView(fragment);
  }

  @Override
  public final void onError() {
    LoginIndexFragment.setLoading(fragment, false);
    LoginIndexFragment.refreshDomainView(fragment);
  }
}
