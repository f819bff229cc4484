package org.quadarix.gnotes.lock;

import org.quadarix.gnotes.R;

/**
 * The right footer button of ChooseLockPattern: its label and whether it can be pressed.
 */
enum FooterRightAction {
  Continue(R.string.lockpattern_continue_button_text, true),
  ContinueDisabled(R.string.lockpattern_continue_button_text, false),
  Confirm(R.string.lockpattern_confirm_button_text, true),
  ConfirmDisabled(R.string.lockpattern_confirm_button_text, false),
  Ok(R.string.ok, true);

  final int label;
  final boolean enabled;

  FooterRightAction(int label, boolean enabled) {
    this.label = label;
    this.enabled = enabled;
  }
}
