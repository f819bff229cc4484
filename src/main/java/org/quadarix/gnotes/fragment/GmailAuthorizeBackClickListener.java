/*
 * Click handler that leaves the authorize screen by handing the click to the host activity's back
 * handling.
 */
package org.quadarix.gnotes.fragment;

import android.view.View;

final class GmailAuthorizeBackClickListener implements View.OnClickListener {
  final GmailAuthorizeFragment fragment;

  GmailAuthorizeBackClickListener(GmailAuthorizeFragment fragment) {
    this.fragment = fragment;
  }

  @Override
  public final void onClick(View view) {
    fragment.activity.onBackPressed();
  }
}
