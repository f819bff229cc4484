/*
 * Keeps a sign-in field on a single line: when an edit leaves a newline as the last character, it
 * puts back the text from before the edit. It then refreshes the sign-in button.
 */
package org.quadarix.gnotes.fragment;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

final class SignInGNotesLineWatcher implements TextWatcher {
    final SignInGNotesFragment fragment;
    final EditText editText;
    String lastText;

    SignInGNotesLineWatcher(SignInGNotesFragment fragment, EditText editText) {
        this.fragment = fragment;
        this.editText = editText;
        lastText = "";
    }

    @Override
    public final void beforeTextChanged(CharSequence s, int start, int count, int after) {
        // Saved before each change so onTextChanged can roll back to it.
        lastText = s.toString();
    }

    @Override
    public final void onTextChanged(CharSequence s, int start, int before, int count) {
        if (s.length() > 0 && s.charAt(s.length() - 1) == '\n') {
            // Only a newline in the final position is caught; a newline inserted mid-text is kept.
            editText.setText(lastText);
        }
        fragment.updateSignInButton();
    }

    @Override
    public final void afterTextChanged(Editable s) {
    }
}
