/*
 * Keeps a sign-up field on a single line by restoring the previous text whenever an edit leaves a
 * newline at the end. The sign-up button is then refreshed on every change.
 */
package org.quadarix.gnotes.fragment;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

final class SignUpGNotesLineWatcher implements TextWatcher {
    final SignUpGNotesFragment fragment;
    final EditText editText;
    String lastText;

    SignUpGNotesLineWatcher(SignUpGNotesFragment fragment, EditText editText) {
        this.fragment = fragment;
        this.editText = editText;
        lastText = "";
    }

    @Override
    public final void beforeTextChanged(CharSequence s, int start, int count, int after) {
        // Captured before every change and used as the rollback value.
        lastText = s.toString();
    }

    @Override
    public final void onTextChanged(CharSequence s, int start, int before, int count) {
        if (s.length() > 0 && s.charAt(s.length() - 1) == '\n') {
            // The check covers only the last character, so a newline inserted elsewhere is not
            // removed.
            editText.setText(lastText);
        }
        fragment.updateSignUpButton();
    }

    @Override
    public final void afterTextChanged(Editable s) {
    }
}
