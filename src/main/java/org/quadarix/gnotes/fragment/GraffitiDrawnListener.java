/*
 * Keeps the graffiti buttons in step with the canvas. A new stroke enables backward and clear and
 * disables forward. Clearing disables forward and clear and leaves backward enabled.
 */
package org.quadarix.gnotes.fragment;

import org.quadarix.widget.GNotesGraffitiView;

final class GraffitiDrawnListener implements GNotesGraffitiView.OnDrawnListener {
  final GraffitiFragment fragment;

  GraffitiDrawnListener(GraffitiFragment fragment) {
    this.fragment = fragment;
  }

  @Override
  public final void onDrawn() {
    fragment.backwardButton.setEnabled(true);
    fragment.forwardButton.setEnabled(false);
    fragment.clearButton.setEnabled(true);
  }

  @Override
  public final void onCleared() {
    fragment.forwardButton.setEnabled(false);
    fragment.backwardButton.setEnabled(true);
    fragment.clearButton.setEnabled(false);
  }
}
