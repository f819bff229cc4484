/*
 * Click handler that closes the single-note widget configuration screen by finishing it, without
 * saving the current choice.
 */
package org.quadarix.gnotes;

import android.view.View;

final class WidgetCancelClickListener implements View.OnClickListener {
  final GNotesSingleNotesWidgetConfiguration configuration;

  WidgetCancelClickListener(GNotesSingleNotesWidgetConfiguration configuration) {
    super();
    this.configuration = configuration;
  }

  @Override
  public final void onClick(View v) {
    configuration.finish();
  }
}
