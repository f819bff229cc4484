/*
 * Handles a tap in MoveToFolderDialog's folder list: passes the tapped Folder2 to the dialog's
 * callback, if there is one, and closes the dialog.
 */
package org.quadarix.gnotes.dialog;

import android.view.View;
import android.widget.AdapterView;

import java.util.List;

import org.quadarix.gnotes.attachment.Folder2;

final class MoveToFolderItemClickListener implements AdapterView.OnItemClickListener {

    final MoveToFolderDialog dialog;
    final List folders;

    MoveToFolderItemClickListener(MoveToFolderDialog dialog, List folders) {
        this.dialog = dialog;
        this.folders = folders;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Folder2 folder = (Folder2) folders.get(position);
        // A null entry at that position leaves the dialog open and reports nothing.
        if (folder != null) {
            if (dialog.getCallback() != null) {
                dialog.getCallback().onFolderSelected(folder);
            }
            dialog.dismiss();
        }
    }

}
