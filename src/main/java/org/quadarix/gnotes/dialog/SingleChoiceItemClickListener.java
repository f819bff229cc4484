/*
 * Handles a row tap in SingleChoiceDialog: sends the row's value and label to the listener when
 * both exist, then always dismisses.
 */
package org.quadarix.gnotes.dialog;

import android.view.View;
import android.widget.AdapterView;

final class SingleChoiceItemClickListener implements AdapterView.OnItemClickListener {

    final SingleChoiceDialog dialog;

    SingleChoiceItemClickListener(SingleChoiceDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The position indexes items directly, matching the adapter that was built from the same
        // list.
        ListItem item = (ListItem) dialog.items.get(position);
        if (item != null && dialog.listener != null) {
            //noinspection unchecked
            dialog.listener.onSelected(item.value, item.label);
        }
        dialog.dismiss();
    }
}
