/*
 * Refreshes the sign-up button after each completed edit; the before-change and on-change hooks
 * are empty, so only afterTextChanged acts.
 */
package org.quadarix.gnotes.fragment;

import android.text.Editable;
import android.text.TextWatcher;

final class SignUpGNotesTextWatcher implements TextWatcher {
    final SignUpGNotesFragment fragment;

    SignUpGNotesTextWatcher(SignUpGNotesFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public final void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public final void afterTextChanged(Editable s) {
        fragment.updateSignUpButton();
    }
}
