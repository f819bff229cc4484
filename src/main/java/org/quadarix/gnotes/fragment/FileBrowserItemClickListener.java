/*
 * Forwards a tap on a file browser list row to the fragment's onItemClick, passing only the row
 * position and ignoring the view and id.
 */
package org.quadarix.gnotes.fragment;

import android.view.View;
import android.widget.AdapterView;

final class FileBrowserItemClickListener implements AdapterView.OnItemClickListener {
    final FileBrowserFragmentBase fragment;

    FileBrowserItemClickListener(FileBrowserFragmentBase fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onItemClick(AdapterView<?> parent, View view,
            int position, long id) {
        fragment.onItemClick(position);
    }
}
