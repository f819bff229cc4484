package org.quadarix.gnotes.lock;

import org.quadarix.gnotes.R;

/**
 * The left footer button of ChooseLockPattern: its label and whether it can be pressed.
 */
enum FooterLeftAction {
  Cancel(R.string.cancel, true),
  Retry(R.string.retry, true),
  Gone(-1, false);

  final int label;
  final boolean enabled;

  FooterLeftAction(int label, boolean enabled) {
    this.label = label;
    this.enabled = enabled;
  }
}
