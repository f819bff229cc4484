/*
 * Fixed table of the lock pattern dialog's steps. Each constant carries the string resource for
 * its header and whether the pattern view takes drawing, both read straight from the
 * package-private final fields.
 */
package org.quadarix.gnotes.dialog.lock;

import org.quadarix.gnotes.R;

/**
 * The steps of LockPatternDialog: the header each one shows and whether the pattern view takes
 * input meanwhile.
 */
enum PatternStage {
  Introduction(R.string.lockpattern_recording_intro_header, true),
  /**
   * Input is off only in HelpScreen, FirstChoiceValid, ChoiceConfirmed and LockedOut, which show a
   * message rather than take a pattern.
   */
  HelpScreen(R.string.lockpattern_settings_help_how_to_record, false),
  ChoiceTooShort(R.string.lockpattern_recording_incorrect_too_short, true),
  FirstChoiceValid(R.string.lockpattern_pattern_entered_header, false),
  NeedToConfirm(R.string.lockpattern_need_to_confirm, true),
  ConfirmWrong(R.string.lockpattern_need_to_unlock_wrong, true),
  ChoiceConfirmed(R.string.lockpattern_pattern_confirmed_header, false),
  NeedToUnlock(R.string.lockpattern_need_to_unlock, true),
  NeedToUnlockWrong(R.string.lockpattern_need_to_unlock_wrong, true),
  LockedOut(R.string.lockpattern_too_many_failed_confirmation_attempts_header, false),
  ResetIntro(R.string.lockpattern_reset_intro_header, true),
  RedrawPattern(R.string.lockpattern_redraw_header, true);

  /**
   * String resource id of the header text shown while the dialog is in this step.
   */
  final int messageResId;
  final boolean inputEnabled;

  PatternStage(int messageResId, boolean inputEnabled) {
    this.messageResId = messageResId;
    this.inputEnabled = inputEnabled;
  }
}
