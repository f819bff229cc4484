/*
 * Toggles one file row's checkbox and its path in the picker fragment's selectedPaths, then
 * refreshes the select button.
 */
package org.quadarix.gnotes.fragment;

import android.view.View;
import android.widget.CheckBox;

import org.quadarix.gnotes.files.FileStats;

final class FilePickItemClickListener implements View.OnClickListener {
    private CheckBox checkBox;
    private FileStats item;
    final FilePickAdapter fragment;

    /**
     * The field named fragment holds the adapter, and the picker fragment is reached through it.
     */
    public FilePickItemClickListener(FilePickAdapter adapter, CheckBox checkBox, FileStats item) {
        this.fragment = adapter;
        this.checkBox = checkBox;
        this.item = item;
    }

    @Override
    public final void onClick(View view) {
        if (checkBox.isChecked()) {
            checkBox.setChecked(false);
            fragment.fragment.selectedPaths.remove(item.path);
        } else {
            checkBox.setChecked(true);
            fragment.fragment.selectedPaths.add(item.path);
        }
        // Only the checkbox changes here; the row highlight follows on the next bind. The
        // adapter's stored count is passed, which this toggle leaves unchanged.
        fragment.fragment.updateSelectButton(fragment.selectedCount);
    }
}
