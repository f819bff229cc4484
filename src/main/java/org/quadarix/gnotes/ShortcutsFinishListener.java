/*
 * Click handler that closes the shortcuts activity it holds by calling its finish method.
 */
package org.quadarix.gnotes;

import android.view.View;

final class ShortcutsFinishListener implements View.OnClickListener {
  final GNotesShortcutsActivity activity;

  ShortcutsFinishListener(GNotesShortcutsActivity activity) {
    super();
    this.activity = activity;
  }

  @Override
  public final void onClick(View v) {
    activity.finish();
  }
}
