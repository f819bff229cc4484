/*
 * One callback carries both counts; WatcherEditText passes its history index as undoSize and the
 * number of states after it as redoSize.
 */
package org.quadarix.widget;

/**
 * Told how many edits a {@link WatcherEditText} can undo and redo after each change.
 */
public interface OnEditHistoryChangedListener {
    void onHistoryChanged(int undoSize, int redoSize);
}
