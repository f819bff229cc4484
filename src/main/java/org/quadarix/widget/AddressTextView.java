/*
 * Checks each comma-separated address in this auto-complete field and shows an error when any
 * entry fails. The inner validator is installed once, and validators set later become its
 * delegate. performValidation resets valid, lets the superclass call isValid (which can clear it),
 * then sets or clears the error from it.
 */
package org.quadarix.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.MultiAutoCompleteTextView;

import org.quadarix.gnotes.R;

class AddressTextView extends MultiAutoCompleteTextView {

  boolean valid = true;
  private final AddressValidator validator;

  public AddressTextView(Context context, AttributeSet attrs) {
    super(context, attrs);
    validator = new AddressValidator();
    // Calls super directly because the override below only swaps the delegate.
    super.setValidator(validator);
  }

  @Override
  public void setValidator(Validator v) {
    validator.setDelegate(v);
  }

  @Override
  public void performValidation() {
    valid = true;
    super.performValidation();
    if (!valid) {
      setError(getContext().getString(R.string.message_compose_error_invalid_email));
    } else {
      setError(null);
    }
  }

  private class AddressValidator implements Validator {

    private Validator delegate;

    @Override
    public CharSequence fixText(CharSequence invalidText) {
      if (delegate == null) {
        return "";
      } else {
        return delegate.fixText(invalidText);
      }
    }

    @Override
    public boolean isValid(CharSequence text) {
      if (delegate == null) {
        return true;
      }

      boolean validStatus = true;
      // Every entry is checked even after a failure, and entries are not trimmed: "a, b" passes
      // "a" and " b".
      for (String address : text.toString().split(",")) {
        if (!delegate.isValid(address)) {
          validStatus = false;
        }
      }
      AddressTextView.this.valid = AddressTextView.this.valid && validStatus;
      return validStatus;
    }

    void setDelegate(Validator delegate) {
      this.delegate = delegate;
    }
  }
}
