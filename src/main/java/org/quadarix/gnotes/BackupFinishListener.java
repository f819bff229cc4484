/*
 * Click handler that closes the backup activity it was built with by calling its finish method.
 */
package org.quadarix.gnotes;

import android.view.View;

final class BackupFinishListener implements View.OnClickListener {
  final BackupActivity activity;

  BackupFinishListener(BackupActivity activity) {
    super();
    this.activity = activity;
  }

  @Override
  public final void onClick(View v) {
    activity.finish();
  }
}
