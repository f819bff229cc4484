/*
 * One watcher per PIN box, linked to the previous and next boxes. It keeps one digit per box and
 * lets typing or pasting flow across them. A non-digit first character empties the box. Emptying a
 * box moves focus back to the previous one. Each digit kept calls the presenter's onSubmit while
 * the box still has focus, and the presenter ignores entries that are not 4 long. Any non-empty
 * change also hides the owner's error view.
 */
package org.quadarix.gnotes.dialog.lock;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

final class PinDigitWatcher implements TextWatcher {
  final PinDialogFragment owner;
  private EditText previousBox;
  private EditText currentBox;
  private EditText nextBox;

  public PinDigitWatcher(PinDialogFragment owner, EditText previousBox, EditText currentBox,
      EditText nextBox) {
    this.owner = owner;
    this.previousBox = previousBox;
    this.currentBox = currentBox;
    this.nextBox = nextBox;
  }

  @Override
  public final void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
    // do nothing
  }

  @Override
  public final void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
    // do nothing
  }

  @Override
  public final void afterTextChanged(Editable editable) {
    int length = editable.length();
    if (length > 0) {
      char c = editable.charAt(0);
      if ((c >= '0' && c <= '9')) {
        // Pasting "123" keeps '1' here. "23" is sent to the next box, whose watcher then keeps '2'
        // and passes "3" on in the same way. The setText calls re-enter these watchers.
        if (length >= 2) {
          // keep the first digit here and move the rest to the next box
          currentBox.setText(Character.toString(c));
          if (nextBox != null) {
            nextBox.requestFocus();
            nextBox.setText(editable.subSequence(1, length));
            nextBox.setSelection(nextBox.getText().length());
          }
        } else {
          if (nextBox != null) {
            nextBox.requestFocus();
            currentBox.requestFocus();
            currentBox.setSelection(currentBox.getText().length());
          }
        }
        // After an overflow, focus has moved to the next box, so only the box that keeps focus
        // submits.
        if (currentBox.hasFocus()) {
          owner.presenter.onSubmit();
        }
      } else {
        // This re-enters the watcher with an empty box, which moves focus back to the previous
        // box.
        currentBox.setText("");
      }
      owner.errorView.setVisibility(View.GONE);
    } else {
      if (previousBox != null) {
        previousBox.requestFocus();
        previousBox.setSelection(previousBox.getText().length());
      }
    }
  }
}
