/*
 * Forwards a long press on a file browser list row to the fragment's onItemLongClick by position.
 */
package org.quadarix.gnotes.fragment;

import android.view.View;
import android.widget.AdapterView;

final class FileBrowserItemLongClickListener implements
        AdapterView.OnItemLongClickListener {
    final FileBrowserFragmentBase fragment;

    FileBrowserItemLongClickListener(FileBrowserFragmentBase fragment) {
        this.fragment = fragment;
    }

    @Override
    public final boolean onItemLongClick(AdapterView<?> parent, View view,
            int position, long id) {
        fragment.onItemLongClick(position);
        // Returning true tells the list that the long press was consumed.
        return true;
    }
}
