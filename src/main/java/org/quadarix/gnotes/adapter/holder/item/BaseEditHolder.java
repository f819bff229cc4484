/*
 * Base for rows that contain an editable text field, giving them deferred selection and focus
 * handling. Subclasses supply the field through getEditText. selectText queues a SelectionRunnable
 * on a Handler, and that runnable later calls focusEditor and applies the selection.
 * restoreSelection does the same work at once instead of queueing it.
 */
package org.quadarix.gnotes.adapter.holder.item;

import android.os.Handler;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;

import org.quadarix.gnotes.util.ViewUtils;

public abstract class BaseEditHolder extends RecyclerView.ViewHolder {

    /**
     * Bound to the looper of the thread that constructs the holder, so posted selection work runs
     * on that thread.
     */
    private Handler handler = new Handler();

    public BaseEditHolder(View itemView) {
        super(itemView);
    }

    public void selectText(final int startOffset, final int endOffset, boolean editing) {
        SelectionRunnable r = new SelectionRunnable(this, editing, startOffset, endOffset);
        if (0 == 0) {
            handler.post(r);

        } else {
            handler.postDelayed(r, 0);
        }

    }

    public final void restoreSelection(int selectionStart,
                                       int selectionEnd,
                                       boolean editing) {
        focusEditor(editing);
        getEditText().setSelection(selectionStart, selectionEnd);
    }

    /**
     * Requests focus only when the field lacks it, and asks for the keyboard only when editing is
     * true.
     */
    protected final void focusEditor(boolean editing) {
        if (!getEditText().hasFocus()) {
            getEditText().requestFocus();
        }
        if (editing) {
            ViewUtils.showKeyboardDelayed(getEditText(), 0);
        }
    }

    protected abstract EditText getEditText();
}
