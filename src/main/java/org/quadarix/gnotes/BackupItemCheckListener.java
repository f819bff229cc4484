/*
 * Toggles a backup row's selection: the record is added to or removed from the activity's
 * selectedItems under its timestamp, and then the list is redrawn and the buttons are refreshed to
 * match.
 */
package org.quadarix.gnotes;

import android.view.View;

final class BackupItemCheckListener implements View.OnClickListener {
    final BackupItemAdapter adapter;
    final BackupRecord item;

    BackupItemCheckListener(BackupItemAdapter adapter, BackupRecord item) {
        this.adapter = adapter;
        this.item = item;
    }

    @Override
    public void onClick(View v) {
        if (adapter.activity.selectedItems.containsKey(item.timestamp)) {
            adapter.activity.selectedItems.remove(item.timestamp);
        } else {
            adapter.activity.selectedItems.put(item.timestamp, item);
        }
        adapter.notifyDataSetChanged();
        adapter.activity.updateButtons();
    }
}
