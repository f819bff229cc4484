/*
 * Calls the fragment's static updateSignInButton once each edit is complete; the before-change and
 * on-change callbacks are empty, so nothing runs mid-edit.
 */
package org.quadarix.gnotes.fragment;

import android.text.Editable;
import android.text.TextWatcher;

final class SignInGmailTextWatcher implements TextWatcher {
    final SignInGmailFragment fragment;

    SignInGmailTextWatcher(SignInGmailFragment fragment) {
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
        SignInGmailFragment.updateSignInButton(fragment);
    }
}
