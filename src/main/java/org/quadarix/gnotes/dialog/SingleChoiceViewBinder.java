/*
 * Fills a list_item_option_dialog row from a ListItem: its label goes to the name view and its
 * selected flag to the radio button.
 */
package org.quadarix.gnotes.dialog;

import android.support.v7.widget.AppCompatRadioButton;
import android.view.View;
import android.widget.TextView;

import org.quadarix.common.adapter.OptionBinder;
import org.quadarix.gnotes.R;

final class SingleChoiceViewBinder implements OptionBinder {

    final SingleChoiceDialog dialog;

    SingleChoiceViewBinder(SingleChoiceDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void bindView(int rowIndex, Object dataItem, View rowView) {
        ListItem singleChoiceItem = (ListItem) dataItem;
        TextView titleText = (TextView) rowView.findViewById(R.id.name);
        titleText.setText(singleChoiceItem.getLabel());

        AppCompatRadioButton radioButton = (AppCompatRadioButton) rowView.findViewById(R.id.radio_btn);
        // The check shows selectedValue as it was when setOptions ran.
        radioButton.setChecked(singleChoiceItem.isSelected());
    }
}
