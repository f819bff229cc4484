/*
 * Fluent builder that fills one DialogOptions instance; each with-method overwrites a single field
 * and returns the builder for chaining.
 */
package org.quadarix.gnotes.dialog;

import org.quadarix.gnotes.R;

public final class DialogOptionsBuilder {

    /**
     * One instance per builder, and every build() call shares it.
     */
    private DialogOptions options = new DialogOptions();
    public DialogOptionsBuilder withMessage(int messageResId) {
        options.messageResId = messageResId;
        return this;
    }

    public DialogOptionsBuilder withPositiveButton(int resId) {
        options.positiveResId = resId;
        return this;
    }

    public DialogOptionsBuilder withNegativeButton(int resId) {
        options.negativeResId = resId;
        return this;
    }

    public DialogOptionsBuilder hideCancelButton() {
        options.showCancelButton = false;
        return this;
    }

    public DialogOptionsBuilder withDontShowAgainCheckbox() {
        // Uses a fixed string resource; the checkbox label cannot be chosen.
        options.dontShowAgainResId = R.string.dialog_note_dont_show_again;
        return this;
    }

    public DialogOptionsBuilder withTitle(int titleResId) {
        this.options.titleResId = titleResId;
        return this;
    }

    public DialogOptions build() {
        // Returns the same object on each call, so setter calls made after build() still change
        // options already handed out.
        return this.options;
    }

}
