/*
 * Fluent builder that packs the title, value, hint and delete flag into the arguments Bundle of a
 * new TagEditDialog and attaches the listener.
 */
package org.quadarix.gnotes.dialog;

import android.os.Bundle;

public final class TagEditDialogBuilder {

    private String title = "";
    private String value = "";
    private String hint = "";
    private Boolean deleteEnabled = false;
    private TagEditListener listener;

    public TagEditDialogBuilder withTitle(String title) {
        this.title = title;
        return this;
    }

    public TagEditDialogBuilder withValue(String value) {
        this.value = value;
        return this;
    }

    public TagEditDialogBuilder withDeleteEnabled() {
        this.deleteEnabled = true;
        return this;
    }

    public TagEditDialogBuilder withListener(TagEditListener listener) {
        this.listener = listener;
        return this;
    }

    public TagEditDialog build() {
        final TagEditDialog dialog = new TagEditDialog();
        Bundle arguments = new Bundle();
        // The dialog's arguments carry these four keys; the string values default to empty, not
        // null.
        arguments.putString("key_title", title);
        arguments.putString("key_value", this.value);
        arguments.putString("key_hint", this.hint);
        arguments.putBoolean("key_delete_enable", deleteEnabled);
        dialog.setArguments(arguments);
        // The callback is set on the instance rather than in the Bundle, so it is not part of the
        // saved arguments.
        dialog.setCallback(listener);
        return dialog;
    }
}
