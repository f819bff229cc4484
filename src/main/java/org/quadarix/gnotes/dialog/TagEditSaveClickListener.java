/*
 * Save button of TagEditDialog: trims the input, validates it and reports changed text through
 * onSave, then dismisses.
 */
package org.quadarix.gnotes.dialog;

import android.text.TextUtils;
import android.view.View;

import org.quadarix.gnotes.util.ViewUtils;
import org.quadarix.widget.GNotesDialog;

final class TagEditSaveClickListener implements View.OnClickListener {

    final TagEditDialog dialog2;
    final String text;
    final GNotesDialog dialog;

    TagEditSaveClickListener(TagEditDialog dialog2, String text, GNotesDialog dialog) {
        this.dialog2 = dialog2;
        this.text = text;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        String inputText = ViewUtils.getInputText(dialog2.inputLayout);
        String value = inputText.trim();

        // Unchanged text skips validation and onSave and just closes the dialog, while empty text
        // always goes to validation. For example, with text "work", the input " work " trims to an
        // equal value and closes silently.
        if (TextUtils.isEmpty(value) || !TextUtils.equals(value, text)) {
            if (!TagEditDialog.validateTagName(dialog2, dialog2.inputLayout)) {
                // A failed check returns before dismiss, which keeps the dialog open for
                // correction.
                return;
            }

            if (dialog2.callback != null) {
                dialog2.callback.onSave(value);
            }
        }

        dialog.dismiss();
    }
}
