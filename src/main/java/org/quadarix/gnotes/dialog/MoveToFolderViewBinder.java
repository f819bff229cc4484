/*
 * Binds one Folder2 to a radio row, showing its name and checking the radio only when its rowId
 * equals the folderId given at construction.
 */
package org.quadarix.gnotes.dialog;

import android.support.v7.widget.AppCompatRadioButton;
import android.view.View;
import android.widget.TextView;

import org.quadarix.common.adapter.OptionBinder;
import org.quadarix.gnotes.R;
import org.quadarix.gnotes.attachment.Folder2;

final class MoveToFolderViewBinder implements OptionBinder {

    final MoveToFolderDialog dialog;
    final long folderId;

    MoveToFolderViewBinder(MoveToFolderDialog dialog, long folderId) {
        this.dialog = dialog;
        this.folderId = folderId;
    }

    @Override
    public void bindView(int rowIndex, Object dataItem, View rowView) {
        Folder2 singleChoiceItem = (Folder2) dataItem;
        TextView titleText = (TextView) rowView.findViewById(R.id.title);
        AppCompatRadioButton radioButton = (AppCompatRadioButton) rowView.findViewById(R.id.list_radio);
        // Each row is compared on its own; when folderId equals no listed rowId, every radio stays
        // unchecked.
        radioButton.setChecked(folderId == singleChoiceItem.rowId);
        titleText.setText(singleChoiceItem.name);
    }
}
