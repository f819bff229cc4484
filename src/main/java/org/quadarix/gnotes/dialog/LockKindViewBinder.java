/*
 * Binds a LockKindItem to a select_dialog_singlechoice row, setting its title and summary text
 * from the item's string resource ids.
 */
package org.quadarix.gnotes.dialog;

import android.view.View;
import android.widget.TextView;

import org.quadarix.common.adapter.OptionBinder;
import org.quadarix.gnotes.R;

final class LockKindViewBinder implements OptionBinder {

    final LockKindDialog picker;

    LockKindViewBinder(LockKindDialog picker) {
        this.picker = picker;
    }

    @Override
    public void bindView(int rowIndex, Object dataItem, View rowView) {
        // LockKindDialog's adapter holds only LockKindItem objects, so this cast holds for its
        // rows.
        LockKindItem singleChoiceItem = (LockKindItem) dataItem;
        TextView titleText = (TextView) rowView.findViewById(R.id.title);
        TextView summaryText = (TextView) rowView.findViewById(R.id.summary);
        titleText.setText(singleChoiceItem.titleResId);
        summaryText.setText(singleChoiceItem.summaryResId);
    }
}
