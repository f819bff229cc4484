/*
 * Empties the tag field, reports the empty text to the callback if one is set, and hides the
 * keyboard.
 */
package org.quadarix.gnotes.actionbar;

import android.view.View;

final class TagInputClearListener implements View.OnClickListener {
    final TagInputBar owner;
    TagInputClearListener(TagInputBar owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View view) {
        this.owner.tagInput.setText("");
        if (this.owner.listener != null) {
            this.owner.listener.onTextChanged("");
        }
        this.owner.hideInput();
    }
}
