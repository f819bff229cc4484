package org.quadarix.gnotes.dialog;

/**
 * Outcome of choosing and setting up a lock.
 */
public interface LockKindListener {
    void onPinSet();

    void onPatternSet();

    void onCancel();

}
