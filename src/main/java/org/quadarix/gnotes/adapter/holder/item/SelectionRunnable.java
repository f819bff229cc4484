/*
 * Deferred work queued by BaseEditHolder.selectText. It focuses the field, showing the keyboard
 * when asked, then sets the selection only when start is not negative and end is within the
 * current text. An offset from text that has since shrunk is therefore skipped.
 */
package org.quadarix.gnotes.adapter.holder.item;

final class SelectionRunnable implements Runnable {
    final BaseEditHolder holder;
    final boolean showKeyboard;
    final int selectStart;
    final int selectEnd;

    SelectionRunnable(BaseEditHolder holder, boolean showKeyboard, int start, int end) {
        this.holder = holder;
        this.showKeyboard = showKeyboard;
        selectStart = start;
        selectEnd = end;
    }

    @Override
    public final void run() {
        BaseEditHolder baseEditHolder = holder;
        baseEditHolder.focusEditor(showKeyboard);
        if (selectStart >= 0 && selectEnd <= baseEditHolder.getEditText().getText().length()) {
            baseEditHolder.getEditText().setSelection(selectStart, selectEnd);
        }
    }
}
