/*
 * Deferred action posted by NoteEditHolder.selectText onto the text field's queue. It focuses the
 * editor, optionally showing the keyboard, then applies the selection only when its end fits the
 * current text length.
 */
package org.quadarix.gnotes.adapter.holder.item;

final class DetailSelectRunnable implements Runnable {
    final NoteEditHolder holder;
    final boolean showKeyboard;
    final int selectEnd;
    final int selectStart;

    /**
     * Takes the end offset before the start; NoteEditHolder passes them in that order.
     */
    DetailSelectRunnable(NoteEditHolder holder, boolean showKeyboard, int end, int start) {
        this.holder = holder;
        this.showKeyboard = showKeyboard;
        selectEnd = end;
        selectStart = start;
    }

    @Override
    public final void run() {
        NoteEditHolder lHolder = holder;
        lHolder.focusEditor(showKeyboard);
        if (selectEnd <= lHolder.editText.length()) {
            lHolder.editText.setSelection(selectStart, selectEnd);
        }
    }
}
