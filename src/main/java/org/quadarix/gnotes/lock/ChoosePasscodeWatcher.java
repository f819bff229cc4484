package org.quadarix.gnotes.lock;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

/**
 * One digit box of ChooseLockPassCode: a digit moves on to the next box, deleting moves back, and
 * every change lets the screen check the entry.
 */
final class ChoosePasscodeWatcher implements TextWatcher {
  private final ChooseLockPassCode activity;
  private final EditText previousBox;
  private final EditText currentBox;
  private final EditText nextBox;

  ChoosePasscodeWatcher(ChooseLockPassCode activity, EditText previousBox, EditText currentBox,
      EditText nextBox) {
    this.activity = activity;
    this.previousBox = previousBox;
    this.currentBox = currentBox;
    this.nextBox = nextBox;
  }

  @Override
  public void beforeTextChanged(CharSequence s, int start, int count, int after) {
  }

  @Override
  public void onTextChanged(CharSequence s, int start, int before, int count) {
  }

  @Override
  public void afterTextChanged(Editable s) {
    if (s.length() > 0) {
      char c = s.charAt(0);
      if (c < '0' || c > '9') {
        currentBox.setText("");
        return;
      }
      if (nextBox != null) {
        nextBox.requestFocus();
      }
    } else if (previousBox != null) {
      previousBox.requestFocus();
    }
    activity.checkPasscode();
  }
}
