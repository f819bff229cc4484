/*
 * Keeps a Gmail sign-in field on a single line: an edit that ends the text with a newline is
 * undone by restoring the earlier text. The static updateSignInButton is then called for the
 * fragment.
 */
package org.quadarix.gnotes.fragment;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

final class SignInGmailLineWatcher implements TextWatcher {
    final SignInGmailFragment fragment;
    final EditText editText;
    String lastText;

    SignInGmailLineWatcher(SignInGmailFragment fragment, EditText editText) {
        this.fragment = fragment;
        this.editText = editText;
        lastText = "";
    }

    @Override
    public final void beforeTextChanged(CharSequence s, int start, int count, int after) {
        // The pre-edit text is kept so that onTextChanged can restore it.
        lastText = s.toString();
    }

    @Override
    public final void onTextChanged(CharSequence s, int start, int before, int count) {
        if (s.length() > 0 && s.charAt(s.length() - 1) == '\n') {
            // Only a trailing newline triggers the restore; newlines placed earlier in the text
            // pass through.
            editText.setText(lastText);
        }
        SignInGmailFragment.updateSignInButton(fragment);
    }

    @Override
    public final void afterTextChanged(Editable s) {
    }
}
