/*
 * Outcomes a picker dialog reports: accept, reset, cancel or dismiss.
 */
package org.quadarix.gnotes.dialog;

public interface PickerActionListener {
    void onAccept();

    void onReset();

    void onCancel();

    void onDismiss();
}
