/*
 * Modes for the pattern dialog: after a correct existing pattern, UNLOCK finishes, while SETUP and
 * CHANGE go on to drawing a new one.
 */
package org.quadarix.gnotes.dialog.lock;

public enum PatternActionType {
    UNLOCK,
    SETUP,
    CHANGE
}
