/*
 * Click handler that closes the widget toolbar configuration screen by finishing it, without
 * saving the button order.
 */
package org.quadarix.gnotes;

import android.view.View;

final class WidgetFinishClickListener implements View.OnClickListener {
  final GNotesWidgetConfiguration configuration;

  WidgetFinishClickListener(GNotesWidgetConfiguration configuration) {
    super();
    this.configuration = configuration;
  }

  @Override
  public final void onClick(View v) {
    configuration.finish();
  }
}
