/*
 * Receives the chosen value together with its display label.
 */
package org.quadarix.gnotes.dialog;

public interface SingleChoiceListener<T> {
    void onSelected(T value, String label);
}
