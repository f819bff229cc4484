/*
 * Clears the error on TagEditDialog's input layout after every text change, so a validation
 * message disappears as soon as the user edits.
 */
package org.quadarix.gnotes.dialog;

import android.text.Editable;
import android.text.TextWatcher;

final class TagEditTextWatcher implements TextWatcher {

    final TagEditDialog dialog;

    TagEditTextWatcher(TagEditDialog dialog) {
        this.dialog = dialog;
    }


    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }


    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }


    @Override
    public void afterTextChanged(Editable s) {
        dialog.inputLayout.setError("");
    }
}
