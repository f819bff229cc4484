/*
 * Receives the tag field's full text after each edit or clear.
 */
package org.quadarix.gnotes.actionbar;

public interface TagInputCallback {
    void onTextChanged(String text);
}
