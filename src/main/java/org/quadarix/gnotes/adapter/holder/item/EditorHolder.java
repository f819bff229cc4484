/*
 * Holder for the main note editor row. It exposes its WatcherEditText to BaseEditHolder's focus
 * and selection logic and can start an EditorFocusHandler, whose first check runs 256 ms later.
 */
package org.quadarix.gnotes.adapter.holder.item;

import android.view.View;
import android.widget.EditText;

import org.quadarix.gnotes.R;
import org.quadarix.widget.WatcherEditText;

public final class EditorHolder extends BaseEditHolder {

    public WatcherEditText editor;

    public EditorHolder(View view) {
        super(view);
        editor = (WatcherEditText) view.findViewById(R.id.note_editor_composite);
    }

    @Override
    protected final EditText getEditText() {
        return editor;
    }

    public final void startFocusCheck() {
        EditorFocusHandler handler = new EditorFocusHandler(this);
        handler.sendEmptyMessageDelayed(0, 256);
    }
}
