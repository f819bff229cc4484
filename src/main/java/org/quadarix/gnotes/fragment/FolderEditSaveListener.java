/*
 * Click handler whose only action is calling the folder edit fragment's refresh method.
 */
package org.quadarix.gnotes.fragment;

import android.view.View;

final class FolderEditSaveListener implements View.OnClickListener {
    final FolderEditFragment fragment;

    FolderEditSaveListener(FolderEditFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View view) {
        fragment.refresh();
    }
}
