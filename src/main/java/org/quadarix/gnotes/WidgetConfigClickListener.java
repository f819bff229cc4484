/*
 * Confirms the widget toolbar setup: it saves the button order, then finishes through
 * updateWidgetAndFinish once the needed permissions pass. Reading external storage is required in
 * both branches, and recording audio is also required when the recorder button is selected.
 */
package org.quadarix.gnotes;

import android.view.View;

import org.quadarix.gnotes.permission.Permission;
import org.quadarix.gnotes.permission.PermissionHelper;

final class WidgetConfigClickListener implements View.OnClickListener {
  final GNotesWidgetConfiguration configuration;

  WidgetConfigClickListener(GNotesWidgetConfiguration configuration) {
    super();
    this.configuration = configuration;
  }

  @Override
  public final void onClick(View v) {
    // Saved before the permission check, so the order is kept even when the check fails and the
    // screen stays open.
    GNotesWidgetConfiguration.saveButtonOrder(configuration);

    if (GNotesWidgetConfiguration.hasRecorderSelected(configuration)) {
      if (PermissionHelper.checkPermissions(configuration,
          Permission.RECORD_AUDIO, Permission.READ_EXTERNAL_STORAGE)) {
        GNotesWidgetConfiguration.updateWidgetAndFinish(configuration);
      }
    } else {
      if (PermissionHelper.checkPermissions(configuration,
          Permission.READ_EXTERNAL_STORAGE)) {
        GNotesWidgetConfiguration.updateWidgetAndFinish(configuration);
      }
    }
  }
}
