package org.quadarix.gnotes.dialog;

/**
 * Receives the trimmed tag text on save, or a delete request.
 */
public interface TagEditListener {
    void onSave(String tag);

    void onDelete();

}
