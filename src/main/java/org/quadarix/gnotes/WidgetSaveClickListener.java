/*
 * Click handler that hands saving to the single-note widget configuration's saveConfig. That
 * method decides what is stored and whether the screen closes.
 */
package org.quadarix.gnotes;

import android.view.View;

final class WidgetSaveClickListener implements View.OnClickListener {
  final GNotesSingleNotesWidgetConfiguration configuration;

  WidgetSaveClickListener(GNotesSingleNotesWidgetConfiguration configuration) {
    super();
    this.configuration = configuration;
  }

  @Override
  public final void onClick(View v) {
    configuration.saveConfig();
  }
}
