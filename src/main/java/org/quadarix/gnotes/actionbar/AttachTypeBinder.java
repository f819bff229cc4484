/*
 * Fills one attachment popup row by writing the AttachType's label resource into the row's text
 * view.
 */
package org.quadarix.gnotes.actionbar;

import android.view.View;
import android.widget.TextView;

import org.quadarix.common.adapter.OptionBinder;
import org.quadarix.gnotes.R;

final class AttachTypeBinder implements OptionBinder {
    final NoteDetailBar owner;
    AttachTypeBinder(NoteDetailBar owner) {
        this.owner = owner;
    }

    @Override
    public void bindView(int position, Object object, View item) {
        // The cast holds because NoteDetailBar fills the adapter only with AttachType values; any
        // other object would throw ClassCastException.
        AttachType type = (AttachType) object;
        TextView text = (TextView) item.findViewById(R.id.attach_type_text);
        text.setText(type.labelRes);
    }
}
