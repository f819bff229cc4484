/*
 * Forwards each completed edit of the tag field to the bar's callback, and shows the clear button
 * only while the field holds text.
 */
package org.quadarix.gnotes.actionbar;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;

final class TagInputTextWatcher implements TextWatcher {
    final TagInputBar owner;
    TagInputTextWatcher(TagInputBar owner) {
        this.owner = owner;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        if (this.owner.listener != null) {
            this.owner.listener.onTextChanged(s.toString());
        }
        // INVISIBLE rather than GONE keeps the button's space, so the field keeps its width when
        // text appears or is removed.
        this.owner.clearButton.setVisibility(TextUtils.isEmpty(s) ? View.INVISIBLE : View.VISIBLE);
    }
}
