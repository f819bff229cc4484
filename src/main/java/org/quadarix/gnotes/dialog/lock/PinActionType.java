/*
 * Modes for the PIN dialog; only UNLOCK shows the forgot link and tries a fingerprint first.
 */
package org.quadarix.gnotes.dialog.lock;

public enum PinActionType {
    UNLOCK,
    SETUP,
    CHANGE
}
