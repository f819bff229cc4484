package org.quadarix.gnotes.lock;

import org.quadarix.gnotes.R;

/**
 * The steps of ChooseLockPattern: header and footer texts (-1: none), the two footer buttons and
 * whether the pattern view takes input.
 */
enum LockStage {
  Introduction(R.string.lockpattern_recording_intro_header, R.string.lockpattern_recording_intro_footer,
      FooterLeftAction.Cancel, FooterRightAction.ContinueDisabled, true),
  HelpScreen(R.string.lockpattern_settings_help_how_to_record, -1,
      FooterLeftAction.Gone, FooterRightAction.Ok, false),
  ChoiceTooShort(R.string.lockpattern_recording_incorrect_too_short, -1,
      FooterLeftAction.Retry, FooterRightAction.ContinueDisabled, true),
  FirstChoiceValid(R.string.lockpattern_pattern_entered_header, -1,
      FooterLeftAction.Retry, FooterRightAction.Continue, false),
  NeedToConfirm(R.string.lockpattern_need_to_confirm, -1,
      FooterLeftAction.Cancel, FooterRightAction.ConfirmDisabled, true),
  ConfirmWrong(R.string.lockpattern_need_to_unlock_wrong, -1,
      FooterLeftAction.Cancel, FooterRightAction.ConfirmDisabled, true),
  ChoiceConfirmed(R.string.lockpattern_pattern_confirmed_header, -1,
      FooterLeftAction.Cancel, FooterRightAction.Confirm, false);

  final int headerMessage;
  final int footerMessage;
  final FooterLeftAction leftButtonAction;
  final FooterRightAction rightButtonAction;
  final boolean inputEnabled;

  LockStage(int headerMessage, int footerMessage, FooterLeftAction leftButtonAction,
      FooterRightAction rightButtonAction, boolean inputEnabled) {
    this.headerMessage = headerMessage;
    this.footerMessage = footerMessage;
    this.leftButtonAction = leftButtonAction;
    this.rightButtonAction = rightButtonAction;
    this.inputEnabled = inputEnabled;
  }
}
