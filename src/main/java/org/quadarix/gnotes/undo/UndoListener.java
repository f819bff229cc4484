/*
 * Receives the undo bar's result: undo was clicked, or pending notes were deleted.
 */
package org.quadarix.gnotes.undo;

public interface UndoListener {

    void onUndo();

    void onDismiss();

}
